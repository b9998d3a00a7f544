package com.dalterex.app.core.modules.msger.model;

/**
 * One feedback type from the cloud's type list, ordered by id.
 */
public class IssueType implements Comparable<IssueType> {

    public long id;
    public String des;

    public IssueType() {
    }

    @Override
    public int compareTo(IssueType o) {
        return Long.compare(id, o.id);
    }
}
