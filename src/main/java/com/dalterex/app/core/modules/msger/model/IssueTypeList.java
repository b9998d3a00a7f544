package com.dalterex.app.core.modules.msger.model;

import java.util.List;

/**
 * The cloud's feedback type list.
 */
public class IssueTypeList {

    public List<IssueType> data;

    public IssueTypeList() {
    }
}
