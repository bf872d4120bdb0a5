// Stand-in for the EZ Source client's DD name input type.
package com.ez.internal.analysis.config.inputs;

public class EZSourceDDName extends EZObjectType {
}
