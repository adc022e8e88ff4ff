/*
 * Carries one API result, made of a status code, a message, a key and a device id, and can be
 * passed through an Android Parcel. writeToParcel and the Parcel constructor use the same field
 * order (int, string, string, int). The two must stay in step for CREATOR to rebuild an equal
 * object.
 */
package com.tencent.itlogin.network;

import android.os.Parcel;
import android.os.Parcelable;

public final class ITLoginError implements Parcelable {

	/**
	 * 错误码
	 */
	private int status_id = -1;
	/**
	 * 错误信息
	 */
	private String msg = "";
	
	/**
	 * ckey
	 */
	private String key = "";
		
		/**
		 * 设备ID
		 */
		private int device_id;


	public final int getStatus_id() {
		return status_id;
	}

	public final void setStatus_id(int status_id) {
		this.status_id = status_id;
	}

	public final String getMsg() {
		return msg;
	}

	public final void setMsg(String msg) {
		this.msg = msg;
	}
	public final void setKey(String ckey) {
		this.key = ckey;
    }

	public final String getKey() {
		return this.key;
	}
	

	public ITLoginError() {
	}

	public ITLoginError(Parcel in) {
		status_id = in.readInt();
		msg = in.readString();
		key = in.readString();
		device_id = in.readInt();
	}

	public final void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public final int getDevice_id() {
		return this.device_id;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(status_id);
		parcel.writeString(msg);
		parcel.writeString(key);
		parcel.writeInt(device_id);
	}

	/**
	 * Android calls this to rebuild instances through the Parcel constructor. The Creator is raw,
	 * so both methods are declared to return Object types.
	 */
	public static final Parcelable.Creator<ITLoginError> CREATOR = new Parcelable.Creator() {

		public Object createFromParcel(Parcel parcel) {
			return new ITLoginError(parcel);
		}

		public Object[] newArray(int i) {
			return new ITLoginError[i];
		}
	};
	
}
