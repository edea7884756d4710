// Stand-in for yuyh ImageSelector (com.yuyh.library.imgsel, the app's fork), which no registry serves:
// only the members the app calls.
package com.yuyh.library.imgsel;

import android.content.Context;

/**
 * Options of the image picker. needCrop and needCamera are kept but the stand-in offers neither.
 */
public class ImgSelConfig {

    public final boolean multiSelect;
    public final int maxNum;
    public final boolean needCrop;
    public final boolean needCamera;

    private ImgSelConfig(Builder builder) {
        multiSelect = builder.multiSelect;
        maxNum = builder.maxNum;
        needCrop = builder.needCrop;
        needCamera = builder.needCamera;
    }

    public static class Builder {
        private boolean multiSelect = true;
        private int maxNum = 9;
        private boolean needCrop;
        private boolean needCamera = true;

        public Builder(Context context) {
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            this.needCamera = needCamera;
            return this;
        }

        public ImgSelConfig build() {
            return new ImgSelConfig(this);
        }
    }
}
