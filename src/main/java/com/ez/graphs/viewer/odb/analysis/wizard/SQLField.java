package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.common.model.BaseResourceInput;

/**
 * Specific input type for the fields of an SQL table.
 */
public class SQLField extends BaseResourceInput {

    private String sqlFieldName;

    /**
     * @param name the field name
     */
    public SQLField(final String name) {
        super(name, (String) null);
        this.sqlFieldName = name;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getTypeText() {
        return null;
    }

    /**
     * @return the field name
     */
    public String getSqlFieldName() {
        return sqlFieldName;
    }
}
