/*
 * Adds a synchronous read of stored themes to the shared list contract.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import java.util.List;

import ru.lorrolix.eyoilandgas.data.FeedbackTheme;

public interface FeedbackThemesDataSource extends BaseDataSource<FeedbackTheme> {
    List<FeedbackTheme> getDataFromDb();
}
