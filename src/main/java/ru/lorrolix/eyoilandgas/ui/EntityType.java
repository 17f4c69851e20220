package ru.lorrolix.eyoilandgas.ui;

/**
 * Kinds of entities that have a detailed screen. Passed as the Serializable extra
 * "DETAILED_FRAGMENT_TYPE" to DetailedEntityActivity.
 */
public enum EntityType {
    IN_FOCUS, NEWS, BRANCH_INDEX, PUBLICATION, EVENT, POLL
}
