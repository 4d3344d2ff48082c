// Stand-in for the terminal library's EMV application candidate (one application on the chip).
package com.sunmi.pay.hardware.aidlv2.bean;

public class EMVCandidateV2 {
    public String aid;
    public String appLabel;

    public EMVCandidateV2(String aid, String appLabel) {
        this.aid = aid;
        this.appLabel = appLabel;
    }
}
