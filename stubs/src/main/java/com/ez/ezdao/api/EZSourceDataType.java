// Stand-in for the EZ Source client's types of repository query parameters.
package com.ez.ezdao.api;

public enum EZSourceDataType {
	Integer
}
