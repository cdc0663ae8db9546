// Stand-in for com.chad.library.adapter.base.entity.SectionEntity (BaseRecyclerViewAdapterHelper
// 2.x): a list item that is either a section header or a content item.
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
