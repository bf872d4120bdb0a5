// Stand-in for the EZ Source client's SQL table input type.
package com.ez.internal.analysis.config.inputs;

public class EZSourceSQLTable extends EZObjectType {
}
