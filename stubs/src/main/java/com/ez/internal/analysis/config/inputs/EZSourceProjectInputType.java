// Stand-in for the EZ Source client's project input type (property PROJECT_INFO).
package com.ez.internal.analysis.config.inputs;

public class EZSourceProjectInputType extends EZObjectType {
}
