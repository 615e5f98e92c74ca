package com.ralvonix.ewallet.sdk.exception;

/**
 * Thrown when a database helper has no migration for a schema version it must pass through.
 */
public class MissingMigrationException extends RuntimeException {
    public MissingMigrationException(String databaseName, int version) {
        super("No migration #" + version + " for database " + databaseName);
    }
}
