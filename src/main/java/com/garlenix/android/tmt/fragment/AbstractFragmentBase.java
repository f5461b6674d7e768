/*
 * An empty abstract base class that declares no members.
 */
package com.garlenix.android.tmt.fragment;

public abstract class AbstractFragmentBase {
}
