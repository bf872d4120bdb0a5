// Stand-in for the EZ Source client's variable input type.
package com.ez.internal.analysis.config.inputs;

public class EZSourceVariable extends EZObjectType {
}
