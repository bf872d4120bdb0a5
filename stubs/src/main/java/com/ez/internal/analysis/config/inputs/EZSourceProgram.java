// Stand-in for the EZ Source client's program input type.
package com.ez.internal.analysis.config.inputs;

public class EZSourceProgram extends EZObjectType {
}
