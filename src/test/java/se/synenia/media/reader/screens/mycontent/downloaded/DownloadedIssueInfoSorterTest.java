package se.synenia.media.reader.screens.mycontent.downloaded;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import se.synenia.domain.model.IssueInfo;
import se.synenia.media.reader.utils.JsonMappers;

public class DownloadedIssueInfoSorterTest {

    /**
     * Four downloaded issues: an older one, and a newer main issue whose two inserts were downloaded with it,
     * listed in the order the main issue names them (sport, then culture).
     */
    private static final String ISSUES = "["
            + "{\"uid\": \"old\", \"title_id\": 1, \"name\": \"Old\", \"download_date\": \"2026-12-01T06:00:00.000Z\"},"
            + "{\"uid\": \"culture\", \"title_id\": 2, \"name\": \"Culture\", \"download_date\": \"2026-12-10T06:00:00.000Z\"},"
            + "{\"uid\": \"main\", \"title_id\": 1, \"name\": \"Main\", \"download_date\": \"2026-12-10T06:00:00.000Z\","
            + "  \"insert_issues\": [{\"issue_identifier\": {\"title_id\": 2, \"issue_id\": \"sport\"}},"
            + "                      {\"issue_identifier\": {\"title_id\": 2, \"issue_id\": \"culture\"}}]},"
            + "{\"uid\": \"sport\", \"title_id\": 2, \"name\": \"Sport\", \"download_date\": \"2026-12-10T06:00:00.000Z\"},"
            + "{\"uid\": \"undated\", \"title_id\": 3, \"name\": \"Undated\"}"
            + "]";

    /**
     * Culture is listed before its main issue and sport after it, so the input order is not the
     * expected one. Main and its inserts share one download date, and the undated issue has no
     * download_date.
     */
    @Test
    public void ordersNewestDownloadsFirstWithInsertsAfterTheirMainIssueInItsOrder() throws Exception {
        List<IssueInfo> issues = JsonMappers.mapper().readValue(ISSUES, new TypeReference<List<IssueInfo>>() { });

        List<String> order = new ArrayList<>();
        for (IssueInfo info : DownloadedIssueInfoSorter.INSTANCE.sortIssuesOnDownloadDate(issues)) {
            order.add(info.uid);
        }

        // an issue without a download date comes first, as the comparator puts it
        assertEquals(List.of("undated", "main", "sport", "culture", "old"), order);
    }
}
