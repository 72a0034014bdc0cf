/*
 * Holds one disk's backup switches, target folder, binding and progress counters as public fields
 * that the constructor fills in parameter order.
 */
package com.zenribex.airdiskhdd.model;

/**
 * Backup settings of one disk, one row of BackupSettingDB. The ints are 0/1 switches and counters.
 */
public class BakSetBean {

    public String mac;
    public int bakPhoto;
    public int bakVideo;
    public int bakAudio;
    public int onlyWifi;
    public String bindId;
    public String bakFolder;
    public String totalSize;
    public int bakedCount;
    public int lastBakTime;

    /**
     * All ten values are positional, so swapping two int arguments, such as bakPhoto and bakVideo,
     * compiles without any warning.
     */
    public BakSetBean(String mac, int bakPhoto, int bakVideo, int bakAudio, int onlyWifi, String bindId,
                      String bakFolder, String totalSize, int bakedCount, int lastBakTime) {
        this.mac = mac;
        this.bakPhoto = bakPhoto;
        this.bakVideo = bakVideo;
        this.bakAudio = bakAudio;
        this.onlyWifi = onlyWifi;
        this.bindId = bindId;
        this.bakFolder = bakFolder;
        this.totalSize = totalSize;
        this.bakedCount = bakedCount;
        this.lastBakTime = lastBakTime;
    }
}
