/*
 * Gson target for a shikigami response whose data items carry uid, name, pid and sort in place of
 * cv and letters; unlike ShikigamiListResponse, it is not Serializable.
 */
package com.meldaro.onmyoji_voice.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * response code with a list of shikigami entries
 */

public class ShikigamiResponse {
    @SerializedName("code") private int code;
    @SerializedName("data") private List<ShikigamiItem> data;

    public int getCode() {
        return code;
    }

    public List<ShikigamiItem> getData() {
        return data;
    }

    /**
     * Non-static inner class that needs an outer instance to be created in code; pid has only a
     * getter, so it can be filled only by Gson or other reflection.
     */
    public class ShikigamiItem {
        @SerializedName("uid")
        private int uid;
        @SerializedName("name")
        private String name;
        @SerializedName("pid")
        private int pid;
        @SerializedName("sort")
        private String sort;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPid() {
            return pid;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }
    }
}
