// Stand-in for the EZ Source client's SQL table field input type.
package com.ez.internal.analysis.config.inputs;

public class EZSourceSQLTableField extends EZObjectType {
}
