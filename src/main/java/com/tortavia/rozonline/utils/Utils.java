/*
 * Wraps one private SharedPreferences file, named by Common.pref_name, as typed getters and
 * setters for task timers, instruction image URLs, the language choice, first-time flags and
 * stored ad unit ids. The ad id getters return a stored id only when the app's installer is one of
 * two listed packages. fId and fbadId also need their time window to be open. Each window is a
 * pair of methods over their own keys: a setLastTime method stamps each call and closes the window
 * when two calls land less than 20 minutes apart, and the matching checkTime method keeps it
 * closed for 5 hours. Three of the four setLastTime methods also stamp the shared last_timing key.
 */
package com.tortavia.rozonline.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Holds no cache. Every getter reads myPr afresh, and getSharedPreferences returns the same object
 * for the same name within a process, so a value written through one Utils instance is seen by the
 * others.
 */
public class Utils {

    Context mcontext;
    SharedPreferences myPr;

    /**
     * Length of a closed window, read by every checkTime method: 5 × 60 × 60 × 1000 = 18,000,000
     * ms.
     */
    Long fixtime = 5 * 60 * 60 * 1000L; //5 hour
    String pref_name = Common.pref_name;

    /**
     * Two stamped calls closer than this, 20 × 60 × 1000 = 1,200,000 ms, close a window.
     */
    Long intervalTIme = 20 * 60 * 1000L; //20 minutes

    public Utils(Context context) {
        mcontext = context;
        // Mode 0 is Context.MODE_PRIVATE. Every key below lives in this one file, so the key
        // strings must stay unique across the class.
        myPr = context.getSharedPreferences(pref_name, 0);
    }

    /**
     * Stores the time string as the caller gives it, plus an int interval under a separate key.
     * Both go through one editor, so apply() saves them together.
     */
    public  void setReadEarnLastTime(String setTime,int olddTime) {
        SharedPreferences.Editor ed = myPr.edit();
        ed.putString("ReadEarnLastTime", setTime);
        ed.putInt("intervalTime", olddTime);
        ed.apply();
    }
    /**
     * Returns an empty string, not null, when nothing is stored, so a caller that parses it must
     * handle the empty case.
     */
    public String getReadEarnLastTime(){
        return myPr.getString("ReadEarnLastTime","");
    }

    /**
     * Returns 0 when no interval has been saved.
     */
    public int getReadEarnIntervalTime(){
        return myPr.getInt("intervalTime",0);
    }

    /**
     * Same as setReadEarnLastTime but under the watch keys. The key spelling WatchErnLastTime must
     * match the getter below exactly.
     */
    public  void setWatchEarnLastTime(String setTime,int olddTime) {
        SharedPreferences.Editor ed = myPr.edit();
        ed.putString("WatchErnLastTime", setTime);
        ed.putInt("intervalTimeWatch", olddTime);
        ed.apply();
    }
    public String getWatchEarnLastTime(){
        return myPr.getString("WatchErnLastTime","");
    }

    public int getWatchEarnIntervalTime(){
        return myPr.getInt("intervalTimeWatch",0);
    }

    /**
     * Each of these URL getters returns null, not an empty string, when its key is absent.
     */
    public String getInstructionUrl() {
        return myPr.getString("TodayTaskInstructionImgUrl", null);
    }
    public String getWarnUrl() {
        return myPr.getString("TodayTaskWarnImgUrl", null);
    }
    public String getInstructionUrlActiveTask() {
        return myPr.getString("ActiveTaskInstructionImgUrl", null);
    }

    public String getInstructionUrlWatchTask() {
        return myPr.getString("WatchTaskInstructionImgUrl", null);
    }

    public String getInstructionUrlFindDiff() {
        return myPr.getString("InstructionUrlFindDiff", null);
    }
    public String getInstructionUrlHiddenObj() {
        return myPr.getString("InstructionUrlHiddenObj", null);
    }
    public String getInstructionUrlGuessWord() {
        return myPr.getString("InstructionUrlGuessWord", null);
    }
    public String getInstructionUrlColoredPipes() {
        return myPr.getString("InstructionUrlColoredPipes", null);
    }
    public String getInstructionUrlJoinPart() {
        return myPr.getString("InstructionUrlJoinPart", null);
    }

    /**
     * Stores whatever long the caller passes. getVisitLastTime gives 0 until the first call.
     */
    public void setVisitLastTime(Long lastTime) {
        SharedPreferences.Editor ed = myPr.edit();
        ed.putLong("VisitLastTime", lastTime);
        ed.apply();
    }

    public void setVisitIntervalTime(long intervalTime) {
        SharedPreferences.Editor ed = myPr.edit();
        ed.putLong("intervalTimeVisit", intervalTime);
        ed.apply();
    }

    public Long getVisitLastTime(){
        return myPr.getLong("VisitLastTime",0L);
    }

    public long getVisitIntervalTime(){
        return myPr.getLong("intervalTimeVisit",0);
    }


    /**
     * Uses commit(), which writes to disk before returning, unlike the apply() calls elsewhere in
     * the class.
     */
    public void setPremiumAppsInstall(boolean iss) {
        SharedPreferences.Editor ed = myPr.edit();
        ed.putBoolean("papps", iss);
        ed.commit();
    }
    public boolean getPremiumAppsInstall() {
        return myPr.getBoolean("papps", false);
    }


    public void setHour(int hour){
        SharedPreferences.Editor ed = myPr.edit();
        ed.putInt("hour", hour);
        ed.apply();
    }
    /**
     * Defaults to 1, not 0, when no hour has been saved.
     */
    public int getHour(){
        return myPr.getInt("hour",1);
    }

    /**
     * Defaults to true, so click sound stays on until the key is stored as false.
     */
    public boolean clickSound() {
        return myPr.getBoolean("clickSound", true);
    }

    /**
     * Reads the int under showModule, 0 when absent.
     */
    public int earnOn() {
        return myPr.getInt("showModule", 0);
    }

    public void setGroupId(int groupId) {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putInt("groupId", groupId);
        editor.apply();
    }

    public int getCurrentGroupID() {
        return myPr.getInt("groupId", 0);
    }

    public void setVideoCount(int video) {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putInt("videoCount", video);
        editor.apply();
    }

    public int getVideoCount() {
        return myPr.getInt("videoCount", 0);
    }


    /**
     * Old and new ad ids are separate keys, and each getter returns null until its setter has run.
     */
    public void setNewAdID(String ad1) {
        SharedPreferences.Editor ed = myPr.edit();
        ed.putString("setNewAdID", ad1);
        ed.apply();
    }
    public void setOldAdID(String ad1) {
        SharedPreferences.Editor ed = myPr.edit();
        ed.putString("setOldAdID", ad1);
        ed.apply();
    }

    public String getNewAdID() {
        return myPr.getString("setNewAdID", null);
    }
    public String getOldAdID() {
        return myPr.getString("setOldAdID", null);
    }



    /**
     * The first-time setters only ever write true, and the getters default to false. Each flag is
     * therefore a one-way latch that stays set until the file is cleared.
     */
    public void setFirstTimeFindDifference() {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putBoolean("setFirstTimeFindDifference", true);
        editor.apply();
    }
    public void setFirstTimeFindObject() {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putBoolean("setFirstTimeFindObject", true);
        editor.apply();
    }
    public void setFirstTimeGuessWord() {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putBoolean("setFirstTimeGuessWord", true);
        editor.apply();
    }

    public void setFirstTimejoinPoint() {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putBoolean("setFirstTimejoinPoint", true);
        editor.apply();
    }

    public void setFirstTimeJoinParts() {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putBoolean("setFirstTimeJoinParts", true);
        editor.apply();
    }

    public boolean getFirstTimeFindDifference() {
        return myPr.getBoolean("setFirstTimeFindDifference", false);
    }

    public boolean getFirstTimeFindObject() {
        return myPr.getBoolean("setFirstTimeFindObject", false);
    }

    public boolean getFirstTimeGuessWord() {
        return myPr.getBoolean("setFirstTimeGuessWord", false);
    }

    public boolean getFirstTimejoinPoint() {
        return myPr.getBoolean("setFirstTimejoinPoint", false);
    }

    public boolean getFirstTimeJoinParts() {
        return myPr.getBoolean("setFirstTimeJoinParts", false);
    }





    public void setLanguageLocale(String languageCode) {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putString("languageCode", languageCode);
        editor.apply();
    }

    /**
     * Defaults to en. The display name and numeric code below sit under their own keys and are not
     * kept in step with this one.
     */
    public String getLanguageLocale() {
        return myPr.getString("languageCode", "en");
    }

    public void setLanguageSelectionDone() {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putBoolean("languageSelectionDone", true);
        editor.apply();
    }

    public boolean getWebv() {
        return myPr.getBoolean("setWebViewOrNot", false);
    }

    public String getlocalLanguageString() {
        return myPr.getString("localLanguage", "English");
    }

    public void setLocalLanguageString(String localLanguage) {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putString("localLanguage",localLanguage);
        editor.apply();
    }

    public int getlocalLanguageCode() {
        return myPr.getInt("localLanguageCode",1);
    }

    public void setLocalLanguageCode(int l) {
        SharedPreferences.Editor editor = myPr.edit();
        editor.putInt("localLanguageCode",l);
        editor.apply();
    }


    /**
     * getInt yields an int that is boxed into Integer, so this and the other Integer getters never
     * return null.
     */
    public Integer getActionTypeCode(){
        return myPr.getInt("ActionType",0);
    }
    public void setActionTypeCode(int l){
        SharedPreferences.Editor editor = myPr.edit();
        editor.putInt("ActionType",l);
        editor.apply();
    }

    public Integer getRegIdVdo(){
        return myPr.getInt("regIDVdo",0);
    }
    public void setRegIdVdo(int l){
        SharedPreferences.Editor editor = myPr.edit();
        editor.putInt("regIDVdo",l);
        editor.apply();
    }

    public void setTutor(boolean b){
        SharedPreferences.Editor editor = myPr.edit();
        editor.putBoolean("Tutor",b);
        editor.apply();
    }
    /**
     * Defaults to false when Tutor has never been set.
     */
    public Boolean getTutor(){
        return myPr.getBoolean("Tutor",false);
    }


    public Integer getLoginFrom(){
        return myPr.getInt("loginFromm",0);
    }
    public void setLoginFrom(int l){
        SharedPreferences.Editor editor = myPr.edit();
        editor.putInt("loginFromm",l);
        editor.apply();
    }
    /**
     * Returns the key id only when both the installer check and the checkTimeI window pass, so a
     * closed window gives null even if an id is stored. checkTimeI runs only after
     * verifyInstallerId is true, and it may reset last_clkTime as a side effect.
     */
    public String fId() {
        if (verifyInstallerId(mcontext)) {
            if (checkTimeI()) {
                // Reads the key twice. The result equals getString with a null default, so an
                // absent key gives null.
                if (myPr.getString("key", null) != null) {
                    return myPr.getString("key", null);
                } else {
                    return null;
                }
            } else return null;
        } else {
            return null;
        }
    }

    /**
     * Only the installer check gates this id. The same shape repeats in every getter below except
     * fbadId.
     */
    public String UINId() {
        if (verifyInstallerId(mcontext)) {
                if (myPr.getString("unityInterstitial", null) != null) {
                    return myPr.getString("unityInterstitial", null);
                } else {
                    return null;
                }
        } else {
            return null;
        }
    }
    public String rewardedPlacementId() {
        if (verifyInstallerId(mcontext)) {
            if (myPr.getString("rewardedPlacementId", null) != null) {
                return myPr.getString("rewardedPlacementId", null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public String bId() {
        if (verifyInstallerId(mcontext)) {

            if (myPr.getString("banner", null) != null) {
                return myPr.getString("banner", null);
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    public String rId() {
        if (verifyInstallerId(mcontext)) {

            if (myPr.getString("rid", null) != null) {
                return myPr.getString("rid", null);
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    public String uvId() {
        if (verifyInstallerId(mcontext)) {

            if (myPr.getString("uvid", null) != null) {
                return myPr.getString("uvid", null);
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    public String nadId() {
        if (verifyInstallerId(mcontext)) {
            if (myPr.getString("nadId", null) != null) {
                return myPr.getString("nadId", null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public String fbnadId() {
        if (verifyInstallerId(mcontext)) {
            if (myPr.getString("fbnadId", null) != null) {
                return myPr.getString("fbnadId", null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public String fbnadIdStatusW() {
        if (verifyInstallerId(mcontext)) {
            if (myPr.getString("fbnadIdStatusW", null) != null) {
                return myPr.getString("fbnadIdStatusW", null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public String fbnadIdSingle() {
        if (verifyInstallerId(mcontext)) {
            if (myPr.getString("fbnadIdSingle", null) != null) {
                return myPr.getString("fbnadIdSingle", null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same shape as fId but uses the f window: setLastTimef closes it and checkTimeIf reports it.
     */
    public String fbadId() {
        if (verifyInstallerId(mcontext)) {
            if (checkTimeIf()) {
                if (myPr.getString("fbadId", null) != null) {
                    return myPr.getString("fbadId", null);
                } else {
                    return null;
                }
            } else return null;
        } else {
            return null;
        }
    }

    public String fbbanneradId() {
        if (verifyInstallerId(mcontext)) {
            if (myPr.getString("fbbanneradId", null) != null) {
                return myPr.getString("fbbanneradId", null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns true when last_clkTime is 0, since the elapsed time is then the whole epoch count,
     * far above fixtime, or when the stamp is more than fixtime old. Example: a stamp at 10:00 and
     * a call at 14:00 give 14,400,000 ms, under 18,000,000, so false; a call at 15:01 gives true.
     * A clock set back before the stamp makes cdt2 negative, which also gives false.
     */
    public boolean checkTimeI() {
        long last_clkTime = myPr.getLong("last_clkTime", 0);
        long cdt2 = System.currentTimeMillis() - last_clkTime;
        if (cdt2 == 0 || cdt2 > fixtime) {
            // Resetting the stamp to 0 keeps later calls true without comparing against an old
            // stamp, until setLastTime stamps it again.
            SharedPreferences.Editor editor = myPr.edit();
            editor.putLong("last_clkTime", 0);
            editor.apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Two-call window for the "key" id. The first call stamps last_clkTimeFirst, and the next call
     * compares its own time against that stamp. If the two calls are less than intervalTIme apart,
     * last_clkTime is set to now, so checkTimeI, and with it fId, gives false or null for the next
     * fixtime. Example: calls at 10:00 and 10:12 are 720,000 ms apart, which is under 1,200,000
     * ms, so fId stays null until 15:12. Each call also stamps last_timing: an app installed within
     * Time1 of it counts as installed from the ad (IAppsRecv).
     */
    public void setLastTime() {

        // cget is read once and serves both as last_timing and, on a second call, as the second
        // stamp.
        long cget = System.currentTimeMillis();
        long cd = myPr.getLong("last_clkTimeFirst", 0);
        myPr.edit().putLong("last_timing", cget).apply();

            // A zero first stamp means no pair is open, so this call becomes the first stamp in
            // the else branch.
            if (cd > 0) {
                SharedPreferences.Editor editor = myPr.edit();
                editor.putLong("last_clkTimeSecond", cget);
                // commit writes synchronously before both stamps are read back, so
                // intervalTimeDiff is cget minus the stored first stamp.
                editor.commit();

                long cgetF= myPr.getLong("last_clkTimeFirst",0);
                long cgetS= myPr.getLong("last_clkTimeSecond",0);
                long intervalTimeDiff = cgetS - cgetF;

                Log.e("cgetF:", String.valueOf(cgetF));
                Log.e("cgetS:", String.valueOf(cgetS));
                Log.e("intervalTimeDiff:", String.valueOf(intervalTimeDiff));

                // The pair was too close. Stamping last_clkTime closes the window, and clearing
                // both stamps makes the next call start a new pair.
                if (intervalTimeDiff < intervalTIme) {
                    long cfinal = System.currentTimeMillis();
                    Log.e("bbb1","fgfh");
                    SharedPreferences.Editor editor1 = myPr.edit();
                    editor1.putLong("last_clkTime", cfinal);
                    editor1.putLong("last_clkTimeSecond", 0);
                    editor1.putLong("last_clkTimeFirst", 0);
                    editor1.apply();
                } else {
                    // The pair was far apart, so the window slides and this moment becomes the new
                    // first stamp. Example: stamps at 10:00 and 10:25 differ by 1,500,000 ms, so
                    // 10:25 becomes the first stamp, and a call at 10:30 then closes the window.
                    SharedPreferences.Editor editor1= myPr.edit();
                    editor1.putLong("last_clkTimeSecond",0);
                    editor1.putLong("last_clkTimeFirst", System.currentTimeMillis());
                    editor1.apply();

                }
                // Always logs 0, because both branches clear the second stamp.
                Log.e("last_clkTimeSecond:", String.valueOf(myPr.getLong("last_clkTimeSecond",0)));

            }else {
                SharedPreferences.Editor editor = myPr.edit();
                editor.putLong("last_clkTimeFirst",cget);
                editor.apply();
                Log.e("last_clkTimeFirst:", String.valueOf(myPr.getLong("last_clkTimeFirst",0)));
            }
    }

    /**
     * Same test as checkTimeI, on last_clkTimef, the stamp written by setLastTimef. A closed
     * window here nulls only fbadId.
     */
    public boolean checkTimeIf() {
        long last_clkTime = myPr.getLong("last_clkTimef", 0);
        long cdt2 = System.currentTimeMillis() - last_clkTime;
        if (cdt2 == 0 || cdt2 > fixtime) {
            SharedPreferences.Editor editor = myPr.edit();
            editor.putLong("last_clkTimef", 0);
            editor.apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the same two-call window as setLastTime on the f keys, feeding checkTimeIf. It also
     * overwrites the shared last_timing.
     */
    public void setLastTimef() {

        long cget = System.currentTimeMillis();
        long cd = myPr.getLong("last_clkTimefFirst", 0);
        myPr.edit().putLong("last_timing", cget).apply();

            if (cd > 0) {
                SharedPreferences.Editor editor = myPr.edit();
                editor.putLong("last_clkTimefSecond", cget);
                editor.commit();

                long cgetF= myPr.getLong("last_clkTimefFirst",0);
                long cgetS= myPr.getLong("last_clkTimefSecond",0);
                long intervalTimeDiff = cgetS - cgetF;

                Log.e("cgetF:", String.valueOf(cgetF));
                Log.e("cgetS:", String.valueOf(cgetS));
                Log.e("intervalTimeDiff:", String.valueOf(intervalTimeDiff));

                if (intervalTimeDiff < intervalTIme) {
                    long cfinal = System.currentTimeMillis();
                    Log.e("bbb1","fgfh");
                    SharedPreferences.Editor editor1 = myPr.edit();
                    editor1.putLong("last_clkTimef", cfinal);
                    editor1.putLong("last_clkTimefSecond", 0);
                    editor1.putLong("last_clkTimefFirst", 0);
                    editor1.apply();
                } else {
                    SharedPreferences.Editor editor1= myPr.edit();
                    editor1.putLong("last_clkTimefSecond",0);
                    editor1.putLong("last_clkTimefFirst", System.currentTimeMillis());
                    editor1.apply();

                }
                Log.e("last_clkTimefSecond:", String.valueOf(myPr.getLong("last_clkTimefSecond",0)));

            }else {
                SharedPreferences.Editor editor = myPr.edit();
                editor.putLong("last_clkTimefFirst",cget);
                editor.apply();
                Log.e("last_clkTimefFirst:", String.valueOf(myPr.getLong("last_clkTimefFirst",0)));
            }
    }

    /**
     * Same test on last_clkTimeB, stamped by setLastTimeB. It also logs which branch it took.
     */
    public boolean checkTimeB() {
        long last_clkTime = myPr.getLong("last_clkTimeB", 0);
        long cdt2 = System.currentTimeMillis() - last_clkTime;

        if (cdt2 == 0 || cdt2 > fixtime) {
            SharedPreferences.Editor editor = myPr.edit();
            editor.putLong("last_clkTimeB", 0);
            editor.apply();
            Log.e("bbb2","fgfh");
            return true;
        } else {
            Log.e("bbb3","fgfh");
            return false;
        }
    }

    /**
     * Runs the same steps as setLastTime on the B keys, closing checkTimeB for fixtime. It also
     * stamps last_timing.
     */
    public void setLastTimeB() {

        long cget = System.currentTimeMillis();
        long cd = myPr.getLong("last_clkTimeBFirst", 0);
        myPr.edit().putLong("last_timing", cget).apply();

        if (cd > 0) {
            SharedPreferences.Editor editor = myPr.edit();
            editor.putLong("last_clkTimeBSecond", cget);
            editor.commit();

            long cgetF= myPr.getLong("last_clkTimeBFirst",0);
            long cgetS= myPr.getLong("last_clkTimeBSecond",0);
            long intervalTimeDiff = cgetS - cgetF;

            Log.e("cgetF:", String.valueOf(cgetF));
            Log.e("cgetS:", String.valueOf(cgetS));
            Log.e("intervalTimeDiff:", String.valueOf(intervalTimeDiff));

            if (intervalTimeDiff < intervalTIme) {
                long cfinal = System.currentTimeMillis();
                Log.e("bbb1","fgfh");
                SharedPreferences.Editor editor1 = myPr.edit();
                editor1.putLong("last_clkTimeB", cfinal);
                editor1.putLong("last_clkTimeBSecond", 0);
                editor1.putLong("last_clkTimeBFirst", 0);
                editor1.apply();
            } else {
                SharedPreferences.Editor editor1= myPr.edit();
                editor1.putLong("last_clkTimeBSecond",0);
                editor1.putLong("last_clkTimeBFirst", System.currentTimeMillis());
                editor1.apply();

            }
            Log.e("last_clkTimeBSecond:", String.valueOf(myPr.getLong("last_clkTimeBSecond",0)));

        }else {
            SharedPreferences.Editor editor = myPr.edit();
            editor.putLong("last_clkTimeBFirst",cget);
            editor.apply();
            Log.e("last_clkTimeBFirst:", String.valueOf(myPr.getLong("last_clkTimeBFirst",0)));
        }
    }

    /**
     * Same test on last_clkTimeBf, stamped by setLastTimeBf.
     */
    public boolean checkTimeBf() {
        long last_clkTime = myPr.getLong("last_clkTimeBf", 0);
        long cdt2 = System.currentTimeMillis() - last_clkTime;

        if (cdt2 == 0 || cdt2 > fixtime) {
            SharedPreferences.Editor editor = myPr.edit();
            editor.putLong("last_clkTimeBf", 0);
            editor.apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the same window on the Bf keys, but unlike the other three it neither stamps
     * last_timing nor logs the result of the close.
     */
    public void setLastTimeBf() {

        long cget = System.currentTimeMillis();
        long cd = myPr.getLong("last_clkTimeBfFirst", 0);

        if (cd > 0) {
            SharedPreferences.Editor editor = myPr.edit();
            editor.putLong("last_clkTimeBfSecond", cget);
            editor.commit();

            long cgetF= myPr.getLong("last_clkTimeBfFirst",0);
            long cgetS= myPr.getLong("last_clkTimeBfSecond",0);
            long intervalTimeDiff = cgetS - cgetF;

            Log.e("cgetF:", String.valueOf(cgetF));
            Log.e("cgetS:", String.valueOf(cgetS));
            Log.e("intervalTimeDiff:", String.valueOf(intervalTimeDiff));

            if (intervalTimeDiff < intervalTIme) {
                long cfinal = System.currentTimeMillis();
                SharedPreferences.Editor editor1 = myPr.edit();
                editor1.putLong("last_clkTimeBf", cfinal);
                editor1.putLong("last_clkTimeBfSecond", 0);
                editor1.putLong("last_clkTimeBfFirst", 0);
                editor1.apply();
            } else {
                SharedPreferences.Editor editor1= myPr.edit();
                editor1.putLong("last_clkTimeBfSecond",0);
                editor1.putLong("last_clkTimeBfFirst", System.currentTimeMillis());
                editor1.apply();

            }

        }else {
            SharedPreferences.Editor editor = myPr.edit();
            editor.putLong("last_clkTimeBfFirst",cget);
            editor.apply();
        }
    }

    /**
     * Decrypts s with AESHelper.decrypt, passing new Init(mcontext).k() as the first argument. Any
     * exception gives null instead of propagating.
     */
    private String getOriginalURL(String s) {
        String url;
        try {
            url = AESHelper.decrypt(new Init(mcontext).k(), s);
        } catch (Exception ex) {
            url = null;
        }
        return url;
    }

    /**
     * Gate for every ad id getter. It returns false when the installer is unknown (null) or is any
     * package other than the two listed.
     */
    boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been installed by one of the valid installers
        return installer != null && validInstallers.contains(installer);
    }

    /**
     * Upper bound for getRandomNum, default 2. It must be at least 1, since Random.nextInt throws
     * IllegalArgumentException for a bound of zero or less.
     */
    public int randomNum() {
        return myPr.getInt("randnum", 2);
    }

    public int interstitialAdShowUpCount() {
        // Fixed at 2; no preference is read.
        return 2;
    }

    public int getRandomNum() {
        Random r = new Random();
        // randomNum() - 1 + 1 is just randomNum(), so the result is uniform over 1 to randomNum().
        // With the default of 2, it returns 1 or 2 with equal chance.
        return r.nextInt(randomNum() - 1 + 1) + 1;
    }

    public int getRandomNumStartApp(){
        Random r = new Random();
        // nextInt(10) gives 0 to 9, so the result runs from 1 to 10. A new Random is made on each
        // call.
        return r.nextInt(10) + 1;
    }

}
