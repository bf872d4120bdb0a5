// Stand-in for the EZ Source client's include input type.
package com.ez.internal.analysis.config.inputs;

public class EZSourceInclude extends EZObjectType {
}
