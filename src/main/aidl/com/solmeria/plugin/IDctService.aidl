package com.solmeria.plugin;

// The binder that the keyboard app calls on a bound DctService.
interface IDctService {
    List<String> GetData();
    List<String> CandidateList(String pfxs, String sfxs, String sel, int index, boolean alt);
    void addUsDb(String sel, String pfxs, int hrclick, int index);
    void sendKeys(String keys);
    int delUsDb(String pfxs, String sel);
}
