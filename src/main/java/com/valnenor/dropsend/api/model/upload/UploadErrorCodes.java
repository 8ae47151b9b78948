/*
 * Constant integer codes for upload failures, numbered 0 through 11 with no gaps. Code 0 is itself
 * a failure, so a zero value cannot mean "no error".
 */
package com.valnenor.dropsend.api.model.upload;

public interface UploadErrorCodes {
    int ERROR_CODE_CHUNK_NOT_WRITTEN = 0;
    int ERROR_CODE_CHUNK_NOT_CREATED = 1;
    int ERROR_CODE_CHUNK_NOT_UPLOADED = 2;
    int ERROR_CODE_CHUNK_NOT_COPY_TO_FILE = 3;
    int ERROR_CODE_FILE_NOT_READ = 4;
    int ERROR_CODE_FILE_INIT = 5;
    int ERROR_CODE_UPLOAD_STATE_ERROR = 6;
    int ERROR_CODE_FILE_CANT_MOVE_TO_FOLDER = 7;
    int ERROR_CODE_UPLOAD_CANCELED = 8;
    int ERROR_CODE_UPLOAD_STATE_NOT_FINISHED = 9;
    int ERROR_CODE_CONNECTION = 10;
    int ERROR_CODE_MD_5 = 11;
}
