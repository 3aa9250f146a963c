/*
 * Describes one voltage reading: an address string, a timestamp, a voltage value and a type that
 * tells battery voltage from in-car supply voltage. Instances come only from the nested Builder.
 * Its build() passes the builder to the private constructor, which copies each field through the
 * setters.
 */
package com.zenvaria.app.roav.fmplayer_f2.bean;

import java.io.Serializable;

/**
 * 
 * @功能描述 行车记录仪电池管理相关实体
 */
public class VoltageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 电池电压
	 */
	public static final int BATTERY_VOLTAGE = 0;
	/**
	 * 车载电压
	 */
	public static final int ENERGY_VOLTAGE = 1;
	private String adviceAddress;
	/**
	 * 时间戳
	 */
	private Long time;
	/**
	 * 电压值
	 */
	private Float voltage;
	/**
	 * Meant to hold BATTERY_VOLTAGE or ENERGY_VOLTAGE, but no setter checks this. A builder that
	 * never calls voltageType leaves 0, which equals BATTERY_VOLTAGE.
	 */
	private int voltageType;

	private VoltageEntity(Builder builder) {
		setAdviceAddress(builder.adviceAddress);
		// builder.time is a Long, so Java picks the setTime(Long) overload here; the same holds
		// for voltage with setVoltage(Float).
		setTime(builder.time);
		setVoltage(builder.voltage);
		setVoltageType(builder.voltageType);
	}

	public int getVoltageType() {
		return voltageType;
	}

	public void setVoltageType(int voltageType) {
		this.voltageType = voltageType;
	}

	public String getAdviceAddress() {
		return adviceAddress;
	}

	public void setAdviceAddress(String adviceAddress) {
		this.adviceAddress = adviceAddress;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public float getVoltage() {
		return voltage;
	}

	public void setVoltage(float voltage) {
		this.voltage = voltage;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setVoltage(Float voltage) {
		this.voltage = voltage;
	}

	public static final class Builder {
		private String adviceAddress;
		private Long time;
		private Float voltage;
		private int batteryState;
		private int voltageType;

		public Builder() {}

		public Builder adviceAddress(String val) {
			adviceAddress = val;
			return this;
		}

		public Builder time(Long val) {
			time = val;
			return this;
		}

		public Builder voltage(Float val) {
			voltage = val;
			return this;
		}

		public Builder batteryState(int val) {
			batteryState = val;
			return this;
		}
		public Builder voltageType(int val) {
			voltageType = val;
			return this;
		}
		

		public VoltageEntity build() {
			return new VoltageEntity(this);
		}
	}
}
