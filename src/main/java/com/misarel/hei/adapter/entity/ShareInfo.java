/*
 * Plain holder for one share request: title, text, optional image path and target. All start null
 * until set, and none is validated.
 */
package com.misarel.hei.adapter.entity;

import com.misarel.hei.adapter.constants.ShareType;

/**
 * 分享内容：图片路径为空时分享文字。
 */
public class ShareInfo {
    private String imgPath;
    private String shareTitle;
    private String shareText;
    /**
     * shareType names one of the two ShareType targets; a null value is not replaced by a default
     * here.
     */
    private ShareType shareType;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }
}
