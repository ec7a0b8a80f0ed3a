package com.norsavex.core.sdk;

import com.norsavex.core.shared.EitTableVersion;

import java.util.List;

/**
 * Callback used to return EIT table versions.
 */

public interface ProgramTableIdVersionStateCallback {

    /**
     * Method called when the versions are returned by the service.
     *
     * @param tablesInfo the list of table versions, each paired with its ccid.
     */
    void onResult(List<Result> tablesInfo);

    /**
     * One entry per table: a ccid and the EIT table version reported for it.
     */
    class Result {
        public String ccid;
        public EitTableVersion eitTableVersion;
    }
}
