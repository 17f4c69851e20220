/*
 * Callback that reports a clicked list item by its entity type and id.
 */
package ru.lorrolix.eyoilandgas.ui.callbacks;

import ru.lorrolix.eyoilandgas.ui.EntityType;

public interface OnListItemClickListener {
    public void onListItemClick(EntityType entityType, long id);
}
