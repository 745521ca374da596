package com.eldato.soi.v02.connector.json;

/**
 * Lists the two composition plans, MINIMUM and RECURSIVE_OPEN.
 */
public enum CompositionPlan
{
	MINIMUM, RECURSIVE_OPEN;
}
