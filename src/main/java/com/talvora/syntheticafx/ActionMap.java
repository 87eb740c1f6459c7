/*
 * Hash map from ActionType keys to Action values, with no added behaviour.
 */
package com.talvora.syntheticafx;

import java.util.HashMap;

public class ActionMap<T extends ActionType, A extends Action> extends HashMap<ActionType, Action>
{
}
