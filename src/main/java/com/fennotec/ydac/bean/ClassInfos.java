/*
 * Serializable holder for one business class entry with an id, a label, an order position and a
 * selected flag, all kept in boxed fields.
 */
package com.fennotec.ydac.bean;

import java.io.Serializable;

public class ClassInfos implements Serializable {
	private static final long serialVersionUID = -9190789563238691272L;
	private Integer classId;
	private String businessClass;
	private Integer orderId;
	private Integer selected;
	
	public ClassInfos() {
		super();
	}

	public ClassInfos(int classId, String businessClass, int orderId, int selected) {
		super();
		this.classId = classId;
		this.businessClass = businessClass;
		this.orderId = orderId;
		this.selected = selected;
	}

	/**
	 * Unboxes classId, so on an instance made by the no-argument constructor this throws
	 * NullPointerException until setClassId is called; getOrderId behaves the same way.
	 */
	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getBusinessClass() {
		return businessClass;
	}

	public void setBusinessClass(String businessClass) {
		this.businessClass = businessClass;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	/**
	 * Returns the boxed value, so an unset selected comes back as null.
	 */
	public Integer getSelected() {
		return selected;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	@Override    
	public String toString() {    
		return "ChannelItem [classId=" + classId + ", businessClass=" + businessClass    
				+ ", selected=" + selected + "]";    
	}
}
