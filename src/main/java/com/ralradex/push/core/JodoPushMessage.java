/*
 * Parcelable carrier for one push message, holding a title, description, platform, payload,
 * pass-through flag and task ID. Being Parcelable lets it travel inside an Intent or Bundle
 * between Android components.
 */
package com.ralradex.push.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description：推送消息数据
 */
public class JodoPushMessage implements Parcelable {

    private String title;

    private String description;

    private String platform;

    private String payload;

    private boolean passThrough;

    private String taskId;

    public JodoPushMessage() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one sequence without
     * the other shifts every later field.
     */
    protected JodoPushMessage(Parcel in) {
        title = in.readString();
        description = in.readString();
        platform = in.readString();
        payload = in.readString();
        // The boolean travels as a byte, and any non-zero value means true.
        passThrough = in.readByte() != 0;
        taskId = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<JodoPushMessage> CREATOR = new Creator<JodoPushMessage>() {
        @Override
        public JodoPushMessage createFromParcel(Parcel in) {
            return new JodoPushMessage(in);
        }

        @Override
        public JodoPushMessage[] newArray(int size) {
            return new JodoPushMessage[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    /**
     * 获取taskId
     * @return
     */
    public String getTaskId() {
        return taskId;
    }

    /**
     * 设置taskId
     * @param taskId
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: title, description, platform, payload, flag
     * byte, then taskId.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(platform);
        parcel.writeString(payload);
        parcel.writeByte((byte)(this.passThrough ? 1 : 0));
        parcel.writeString(taskId);
    }

    @Override
    public String toString() {
        // The description field is printed under the label content.
        return "JodoPushMessage{" +
                "title='" + title + '\'' +
                ", content='" + description + '\'' +
                ", platform='" + platform + '\'' +
                ", payload='" + payload + '\'' +
                ", passThrough=" + passThrough + '\'' +
                ", taskId=" + taskId +
                '}';
    }
}
