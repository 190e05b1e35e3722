/*
 * Pairs the summary and detail privacy consent items and decides from them whether media consent
 * has been granted.
 */
package com.dorvano.data;

public class PrivacyInfo {
    private final PrivacyItem[] _summaryItems;

    private final PrivacyItem[] _detailItems;

    public PrivacyItem[] getSummaryItems() {
        return _summaryItems;
    }

    public PrivacyItem[] getDetailItems() {
        return _detailItems;
    }



    public PrivacyInfo(PrivacyItem[] summaryItems, PrivacyItem[] detailItems){
        _detailItems = detailItems;
        _summaryItems = summaryItems;
    }

    /**
     * Returns false as soon as a MEDIA summary item is unticked. Detail items are not checked, and
     * an empty summary gives true. Both privacy and its summary array must be non-null.
     */
    public static boolean isPrivacyMediaAccepted(PrivacyInfo privacy){
        for (PrivacyItem summaryItem: privacy.getSummaryItems()) {
            if(summaryItem.getType() == PrivacyItem.Type.MEDIA
                    && !summaryItem.isTicked())
                return false;
        }
        return true;
    }
}
