package com.valnenor.dropsend.api.model;

/**
 * A cached sent file; CacheUtil files instances of this class under Sent. Nothing creates one,
 * so the IDSFile members stay undeclared.
 */
public abstract class DSSentFile implements IDSFile {
}
