/*
 * Serializable holder for one beacon UUID, which Gson reads and writes under the JSON key uuid.
 */
package com.fendenex.ungallery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BeaconInfo implements Serializable {

    @Expose
    @SerializedName("uuid")
    public String uuid;
}
