/*
 * Abstract class with no members, so subclasses have nothing to implement.
 */
package com.garlenix.android.tmt.service;

public abstract class ServiceMarker {}
