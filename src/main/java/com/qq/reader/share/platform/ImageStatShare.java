/*
 * Records one stat event per request code when an image share is prepared.
 */
package com.qq.reader.share.platform;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;

public class ImageStatShare
        extends ImageDownloadShare {
    @Override
    public void onPrepare() {
        // Codes 0 to 2 return after their event. Code 3 leaves the switch and records D111. Other
        // codes record nothing.
        switch (requestCode) {
            default:
                return;
            case 0:
                RDM.stat("event_D113", null, ReaderApplication.getApplicationImp());
                return;
            case 1:
                RDM.stat("event_D112", null, ReaderApplication.getApplicationImp());
                return;
            case 2:
                RDM.stat("event_D110", null, ReaderApplication.getApplicationImp());
                return;
            case 3:
        }
        RDM.stat("event_D111", null, ReaderApplication.getApplicationImp());
    }
}
