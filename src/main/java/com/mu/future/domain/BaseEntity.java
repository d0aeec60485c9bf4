package com.mu.future.domain;

import java.io.Serializable;

/**
 * 实体基类
 */
public abstract class BaseEntity implements Serializable, Comparable<BaseEntity> {
	
	private static final long serialVersionUID = 1L;
	
	private Long id;

	@Override
	public int compareTo(BaseEntity that) {
		// Entities without an id sort after those with one; two without one sort even.
		if(that == null || that.getId() == null) {
			return (that != null && getId() == null) ? 0 : -1;
		}
		return (getId() == null) ? 1 : getId().compareTo(that.getId());
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this)
			return true;
		// Without an id, an entity equals only itself.
		if((obj == null) || (id == null))
			return false;
		// obj must be of this object's class, so that equals is symmetric.
		if(getClass() != obj.getClass())
			return false;
		BaseEntity other = (BaseEntity) obj;
		return id.equals(other.getId());
	}

	@Override
	public int hashCode() {
		// Hash follows the id. Id-less entities fall back to identity hash, matching equals.
		return (id != null) ? 629 + id.hashCode() : super.hashCode();
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(getClass().getSimpleName());
		b.append("[").append(getId()).append("]");
		return b.toString();
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

}
