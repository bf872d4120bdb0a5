// Stand-in for the EZ Source client's input type of a dynamic call (the input of the resolution analyses).
package com.ez.internal.analysis.config.inputs;

public class EZSourceDynamicCall extends EZObjectType {
}
