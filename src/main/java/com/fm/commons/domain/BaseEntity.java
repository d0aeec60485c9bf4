package com.fm.commons.domain;

import java.io.Serializable;

/**
 * @功能描述: 基本实体
 */
public abstract class BaseEntity implements Serializable, Comparable<BaseEntity> {
    private static final long serialVersionUID = 1L;
    
    @Override
    public int compareTo(BaseEntity another) {
        // A null entity or one without id sorts after this one, unless this one has no id either;
        // an id-less entity sorts after any entity with an id.
        if (another == null || another.getId() == null) {
            return (another != null && getId() == null) ? 0 : -1;
        }
        
        return getId() == null ? 1 : getId().compareTo(another.getId());
    }
    
    @Override
    public boolean equals(Object obj) {
        // obj是否是自己本身
        if (obj == this) {
            return true;
        }
        // 是否为null || id为null || 比较对象不是自己的类型
        if (obj == null || id == null || getClass() != obj.getClass()) {
            // Without an id, an entity equals only itself.
            return false;
        }
        
        BaseEntity other = (BaseEntity) obj;
        // 比较 id
        return id.equals(other.getId());
    }
    
    @Override
    public int hashCode() {
        // 根据id属性来计算散列码
        return id != null ? (629 + id.hashCode()) : super.hashCode();
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + "]";
    }
    
    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    private Long id;
}
