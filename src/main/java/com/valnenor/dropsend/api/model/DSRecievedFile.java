package com.valnenor.dropsend.api.model;

/**
 * A cached received file; CacheUtil files instances of this class under Recieved. Nothing creates
 * one, so the IDSFile members stay undeclared.
 */
public abstract class DSRecievedFile implements IDSFile {
}
