/*
 * Empty marker interface that several skins in this package implement.
 */
package com.talvora.syntheticafx.skin;

interface SyntheticaSkin {

}
