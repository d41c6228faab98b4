/*
 * Creates a Licence at startup and keeps it in a static field. Any nonzero doCheck result, from
 * onCreate or doLicenceCheck, sets lError for good, and getLicenceCheck then returns 99 instead of
 * GetLicenceCheckFlag's value.
 */
package com.alvilia.iTraining;

import android.app.Application;

public class iTrainingApp extends Application {
    private static Licence l;
    private static int lError = 0;
    protected String globalData = "yaaaah";

    @Override
    public void onCreate() {
        l = new Licence(this);

        if (l.doCheck() != 0)
            lError = 1;
    }

    @Override
    public void onTerminate() {
        l.Close();
    }

    public void LicenceCheck(int no) {
        l.setCheckNo(no);
    }

    public void doLicenceCheck() {
        if (l.doCheck() != 0)
            lError = 1;
    }

    public int getLicenceCheck() {
        int lFlag;

        if (lError == 1)
            lFlag = 99;
        else
            lFlag = l.GetLicenceCheckFlag();

        return lFlag;
    }
}
