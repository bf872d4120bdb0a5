// Stand-in for the EZ Source client's input type of an impact model, to which the impact report is registered.
package com.ez.internal.analysis.config.inputs;

public class ImpactModelObjectType extends EZObjectType {
}
