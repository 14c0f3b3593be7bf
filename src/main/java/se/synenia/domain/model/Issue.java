/*
 * An issue of a publication, read from JSON by Jackson, that holds its articles, sections and
 * replica spreads and builds a flat list of pages for reading. Articles are added by putArticle or
 * putArticles, and sections by setSections, which also points each section back at this issue.
 * createPages must run after both, because page lookups return empty, null, 0 or -1 while the page
 * list is still null. The replica methods treat the spreads as one long page sequence: a page's
 * position is the sum of the page counts of the spreads before it plus its index in its own
 * spread. The parent-to-children article map is built on first use and then kept.
 */
package se.synenia.domain.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.util.function.Predicate;

/**
 * Unknown JSON keys are skipped, so extra fields from the server do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Issue implements Comparable<Issue>, Serializable {

    private static final String TAG = Issue.class.getSimpleName();

    /**
     * Starts at -1 in the constructor until JSON or setTitleId supplies a value.
     */
    @JsonProperty("title_id")
    private int titleId;
    @JsonIgnore
    private Title title;
    @JsonProperty("uid")
    private String uid;
    /**
     * Numeric id that getId falls back on when uid is null and this value is not 0.
     */
    @JsonProperty("id")
    private int oldId;
    @JsonProperty("last_modified")
    private DateTime lastModified;
    @JsonProperty("publication_date")
    private LocalDate publicationDate;
    @JsonProperty("template")
    private String templateName;
    @JsonProperty("default_view")
    private String defaultView;
    @JsonProperty("is_shareable")
    private boolean isShareable;
    @JsonProperty("name")
    private String name;
    @JsonProperty("parts")
    private List<IssuePart> parts;
    @JsonProperty("insert_issues")
    private List<InsertIssue> insertIssues;
    /**
     * Never null after construction; setInsertedIssues replaces its contents and keeps the same
     * list object.
     */
    @JsonIgnore
    private List<Issue> insertedIssues;
    /**
     * Stays 0 until calculateMediaSize runs.
     */
    @JsonIgnore
    private long size;
    @JsonProperty("articles")
    private List<ArticleInfo> articleInfoList;
    /**
     * Keyed by article id. Filled only through putArticle and putArticles, never from JSON.
     */
    @JsonIgnore
    private Map<Integer, Article> articleMap;
    /**
     * Null until getArticleChildrenMap builds it from articleMap.
     */
    @JsonIgnore
    private Map<Integer, List<Article>> articleChildrenMap;
    /**
     * Has no annotation of its own. Jackson reaches it through the annotated getSections and
     * setSections, and the list object is kept for the issue's whole life.
     */
    private List<Section> sections;
    @JsonProperty("replica_spreads")
    private List<ReplicaSpread> replicaSpreads;
    /**
     * Null until createPages runs. Most lookups treat null as "no pages".
     */
    @JsonIgnore
    private List<Page> pages;
    @JsonProperty(value = "thumbnail", required = false)
    private Media thumbnail;

    /**
     * Holds the checksums for the templates.
     */
    @JsonIgnore
    private List<TemplateInfo> templateInfoList;

    @JsonProperty("slug")
    private String slug;

    /**
     * Lists that later code loops over without a null check (articleInfoList, articleMap,
     * sections, insertedIssues) start empty rather than null. isShareable defaults to true.
     */
    public Issue() {
        insertIssues = null;
        insertedIssues = new ArrayList<>();
        titleId = -1;
        oldId = 0;
        title = null;
        uid = null;
        lastModified = null;
        publicationDate = null;
        templateName = null;
        defaultView = null;
        isShareable = true;
        name = null;
        parts = null;
        size = 0;
        articleInfoList = new ArrayList<>();
        articleMap = new HashMap<>();
        articleChildrenMap = null;
        sections = new ArrayList<>();
        replicaSpreads = null;
        pages = null;
    }

    /**
     * Reads the cached children map, so articles added after the map was first built are not seen.
     * Returns a new list of the children that pass the filter, or an empty list when the parent
     * has none.
     */
    public List<Article> getChildArticles(int parentId, Predicate<Article> childFilter) {
        List<Article> children = new ArrayList<>();

        final Map<Integer, List<Article>> articleChildrenMap = getArticleChildrenMap();
        if (!articleChildrenMap.containsKey(parentId)) {
            return children;
        }

        for (Article a : articleChildrenMap.get(parentId)) {
            if (childFilter.test(a)) {
                children.add(a);
            }
        }

        return children;
    }

    /**
     * Needs both pages and spreads, so createPages must have run. It flattens the spreads, takes
     * the first page with this page number, and returns that page's flat position from
     * getPagePosition, or -1 if none matches.
     */
    public int getReplicaPageByPageNumber(int pageNumber) {
        if (pages == null || replicaSpreads == null) {
            return -1;
        }
        try {
            for (ReplicaPage page : getReplicaPages()) {
                if (page.getPageNumber() == pageNumber) {
                    return getPagePosition(page);
                }
            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Log.e(TAG, aioobe.getMessage(), aioobe);
        }
        return -1;
    }

    /**
     * An out-of-range position is logged with a new Exception so the caller's stack trace is
     * recorded, and null is returned.
     */
    public ReplicaSpread getReplicaSpreadByPosition(int position) {
        if (replicaSpreads == null) {
            return null;
        }
        if (position < 0 || position >= replicaSpreads.size()) {
            Log.e(TAG, "getReplicaSpreadByPosition(" + position + "): Index out of bounds! Spread count is " + replicaSpreads.size() + ".", new Exception());
            return null;
        }
        return replicaSpreads.get(position);
    }

    @JsonProperty("sections")
    public List<Section> getSections() {
        return sections;
    }

    /**
     * Orders issues by publication date alone, so both issues need a non-null date.
     */
    @Override
    public int compareTo(Issue i) {
        return publicationDate.compareTo(i.publicationDate);
    }

    /**
     * Same search as the single-argument version, but only pages of spreads whose id matches are
     * considered.
     */
    public int getReplicaPageByPageNumber(int spreadId, int pageNumber) {
        if (pages == null || replicaSpreads == null) {
            return -1;
        }
        try {
            for (ReplicaSpread spread : replicaSpreads) {
                if (spread.getId() == spreadId) {
                    for (ReplicaPage page : spread.getPages()) {
                        if (page.getPageNumber() == pageNumber) {
                            return getPagePosition(page);
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Log.e(TAG, aioobe.getMessage(), aioobe);
        }
        return -1;
    }

    /**
     * Adds one entry for each page on which the article appears, as found by getArticlePages, so
     * the same section can repeat. The result is empty before createPages.
     */
    public List<Section> getSections(Article article) {
        if (article == null) {
            return Collections.emptyList();
        }

        List<Section> sections = new ArrayList<>();
        for (PageInfo pageInfo : getArticlePages(article.getId())) {
            sections.add(pageInfo.getPage().getSection());
        }
        return sections;
    }

    /**
     * Concatenates the pages of every spread in spread order, giving the flat order that positions
     * are counted in.
     */
    private List<ReplicaPage> getReplicaPages() {
        List<ReplicaPage> pages = new ArrayList<ReplicaPage>();
        for (ReplicaSpread spread : replicaSpreads) {
            pages.addAll(spread.getPages());
        }
        return pages;
    }

    private List<Section> getSectionsOrEmpty() {
        return sections != null ? sections : new ArrayList<>();
    }

    /**
     * Sets each section's back-reference to this issue.
     */
    private void updateSectionsWithIssue(List<Section> sections) {
        for (Section s : sections) {
            s.setIssue(this);
        }
    }

    /**
     * Resets the total and then adds each article's media size, skipping articles without media,
     * so calling it again gives the same sum rather than doubling it.
     */
    public void calculateMediaSize() {
        size = 0;
        for (Article a : articleMap.values()) {
            if (a.getMedia() != null) {
                size += a.getMedia().size();
            }
        }
    }

    /**
     * Rebuilds the page list from scratch. In section mode each section adds a section page (when
     * it has a template name) followed by one page per article id, so a templated section with ids
     * [3, 5] yields 3 pages. Otherwise only navigatable entries of articleInfoList become pages,
     * in that list's order.
     */
    public void createPages() {
        pages = new ArrayList<>();

        // Counts only when the spread list is present but empty; a null spread list does not
        // select section mode.
        final boolean onlyHasSections = sections != null && !sections.isEmpty() && replicaSpreads != null && replicaSpreads.isEmpty();
        if (isHtmlDefaultView() || onlyHasSections) {
            for (Section s : sections) {
                if (s.getTemplateName() != null) {
                    pages.add(new Page(this, s));
                }
                for (int a : s.getArticleIds()) {
                    pages.add(new Page(this, s, getArticle(a)));
                }
            }
        } else {
            // put overwrites earlier entries, so an article listed in several sections is tied to
            // the last of them. An article in no section gets a page with a null section.
            Map<Integer, Section> articleSectionMap = new HashMap<>();

            for (Section s : getSectionsOrEmpty()) {
                for (int a : s.getArticleIds()) {
                    articleSectionMap.put(a, s);
                }
            }

            for (ArticleInfo a : articleInfoList) {
                if (a.getIsNavigatable()) {
                    // articleMap.get returns null for ids never added through putArticle, so such
                    // a page carries no article.
                    pages.add(new Page(this, articleSectionMap.get(a.getId()), articleMap.get(a.getId())));
                }
            }
        }
    }

    /**
     * Identity is uid, oldId, titleId, lastModified and publicationDate. Articles, sections and
     * name do not take part.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Issue issue = (Issue) o;

        if (!Objects.equals(uid, issue.uid)) return false;
        if (!Objects.equals(oldId, issue.oldId)) return false;
        if (titleId != issue.titleId) return false;
        if (!Objects.equals(lastModified, issue.lastModified)) return false;
        return Objects.equals(publicationDate, issue.publicationDate);
    }

    /**
     * Gathers non-empty template names from the articles, the sections and the issue itself. The
     * set drops duplicates, so a name used in many places appears once.
     */
    @JsonIgnore
    public Set<String> getAllTemplateNames() {
        Set<String> templateNameSet = new HashSet<>();
        for (Article a : articleMap.values()) {
            if (a.getTemplateName() != null && !a.getTemplateName().isEmpty()) {
                templateNameSet.add(a.getTemplateName());
            }
        }
        for (Section s : sections) {
            if (s.getTemplateName() != null && !s.getTemplateName().isEmpty()) {
                templateNameSet.add(s.getTemplateName());
            }
        }
        if (templateName != null && !templateName.isEmpty()) {
            templateNameSet.add(templateName);
        }
        return templateNameSet;
    }

    public Article getArticle(int articleId) {
        return articleMap.get(articleId);
    }

    /**
     * Built once from articleMap and then returned as is. Only articles with a parent id above 0
     * are grouped. Each parent gets a LinkedList whose order follows the HashMap's iteration, not
     * insertion order.
     */
    public Map<Integer, List<Article>> getArticleChildrenMap() {
        if (articleChildrenMap != null) {
            return articleChildrenMap;
        }

        articleChildrenMap = new HashMap<>();
        for (Article a : articleMap.values()) {
            if (a.getParentArticleId() <= 0) {
                continue;
            }

            int parentId = a.getParentArticleId();

            List<Article> childrenList = new LinkedList<>();
            if (articleChildrenMap.containsKey(parentId)) {
                childrenList = articleChildrenMap.get(parentId);
            }
            childrenList.add(a);
            articleChildrenMap.put(parentId, childrenList);
        }
        return articleChildrenMap;
    }

    public ArticleInfo getArticleInfo(int articleId) {
        for (ArticleInfo i : articleInfoList) {
            if (i.getId() == articleId) {
                return i;
            }
        }
        return null;
    }

    /**
     * A page matches when its own article has this id, or when its section lists the id among its
     * section-page article ids. Position counts every page, matching or not, so it is the index
     * into the full page list.
     */
    public List<PageInfo> getArticlePages(int articleId) {
        if (pages == null) {
            return Collections.emptyList();
        }
        List<PageInfo> pageNumbers = new ArrayList<>();
        int position = 0;
        for (Page p : pages) {
            if (p.getArticle() != null && p.getArticle().getId() == articleId) {
                PageInfo instance = new PageInfo(p, position);
                pageNumbers.add(instance);
            } else if (p.getSection() != null && p.getSection().getSectionPageArticleIds().contains(articleId)) {
                PageInfo instance = new PageInfo(p, position);
                pageNumbers.add(instance);
            }
            position++;
        }
        return pageNumbers;
    }

    public Collection<Article> getArticles() {
        return articleMap.values();
    }

    public List<ArticleInfo> getArticlesInfo() {
        return articleInfoList;
    }

    public String getDefaultView() {
        return defaultView;
    }

    /**
     * Prefers uid. Otherwise a non-zero oldId is used as text (uid null, oldId 42 gives "42"). If
     * neither is set the result is null.
     */
    public String getId() {
        String idString = uid;
        if (idString == null && oldId != 0) {
            idString = String.valueOf(oldId);
        }
        return idString;
    }

    public IssueIdentifier getIdentifier() {
        return new IssueIdentifier(this.titleId, getId());
    }

    /**
     * Returns the stored list itself rather than a copy, or an immutable empty list when none was
     * given.
     */
    public synchronized List<InsertIssue> getInsertIssues() {
        if (insertIssues == null) {
            return Collections.emptyList();
        }
        return insertIssues;
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    public synchronized List<Issue> getInsertedIssues() {
        if (insertedIssues == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(insertedIssues);
    }

    public IssuePart getIssuePartById(int partId) {
        for (IssuePart p : parts) {
            if (p.getPartId() == partId) {
                return p;
            }
        }
        return null;
    }

    public DateTime getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    @JsonIgnore
    public Page getPageById(int pageId) {
        if (pages == null) {
            return null;
        }
        for (Page p : pages) {
            if (p.getId() == pageId) {
                return p;
            }
        }
        return null;
    }

    /**
     * A position outside the list is logged and gives null.
     */
    public Page getPageByPosition(int position) {
        if (pages == null) {
            return null;
        }
        try {
            return pages.get(position);
        } catch (IndexOutOfBoundsException ioobe) {
            Log.e(TAG, ioobe.getMessage(), ioobe);
            return null;
        }
    }

    @JsonIgnore
    public int getPageCount() {
        if (pages == null) {
            return 0;
        }
        return pages.size();
    }

    /**
     * Example: spreads holding 1, 2 and 2 pages, with the page at index 1 of the third spread,
     * gives 0+1+2 offset plus 1, which is 4. Returns -1 when no spread holds the page.
     */
    public int getPagePosition(ReplicaPage page) {
        if (replicaSpreads == null) {
            return -1;
        }
        int total = 0;
        for (ReplicaSpread spread : replicaSpreads) {
            int pageIndex = spread.indexOf(page);
            if (pageIndex >= 0) {
                return total + pageIndex;
            }
            total += spread.getPageCount();
        }
        return -1;
    }

    /**
     * Returns the flat position of the spread's first page. With spreads of 1 and 2 pages, the
     * second spread's id gives 1.
     */
    public int getPagePositionFromSpreadId(int spreadId) {
        if (replicaSpreads == null) {
            return -1;
        }
        int pageIndex = 0;
        for (ReplicaSpread spread : replicaSpreads) {
            if (spread.getId() == spreadId) {
                return pageIndex;
            }
            pageIndex += spread.getPageCount();
        }
        return -1;
    }

    /**
     * Article pages are always included. Section pages are included only when withSections is
     * true. Positions stay the indexes in the full page list, so skipped pages leave gaps.
     */
    public List<PageInfo> getPages(boolean withSections) {
        List<PageInfo> pagesList = new ArrayList<>();
        if (pages == null) {
            return pagesList;
        }
        int position = 0;
        for (Page p : pages) {
            if (p.getArticle() != null || (withSections && p.isSection())) {
                pagesList.add(new PageInfo(p, position));
            }
            position++;
        }
        return pagesList;
    }

    @NotNull
    public synchronized List<IssuePart> getParts() {
        if (parts == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(parts);
    }

    /**
     * Formats the publication date as year-month-day, so a date must be set.
     */
    public String getPath() {
        return publicationDate.toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
    }

    public LocalDate getPublicationDate() {
        return publicationDate;
    }

    /**
     * The inverse of getPagePosition. With page counts 1, 2 and 2 the spreads start at 0, 1 and 3,
     * so position 4 falls in [3, 5) and maps to index 1 of the third spread. Negative or too-large
     * positions give null.
     */
    public ReplicaPage getReplicaPageByPosition(int position) {
        if (replicaSpreads == null) {
            return null;
        }
        int pageIndex = 0;
        for (ReplicaSpread spread : replicaSpreads) {
            if (position >= pageIndex && position < pageIndex + spread.getPageCount()) {
                return spread.getPageByPosition(position - pageIndex);
            }
            pageIndex += spread.getPageCount();
        }
        return null;
    }

    @JsonIgnore
    public int getReplicaPageCount() {
        if (replicaSpreads == null) {
            return 0;
        }
        int pageCount = 0;
        for (ReplicaSpread spread : replicaSpreads) {
            pageCount += spread.getPageCount();
        }
        return pageCount;
    }

    /**
     * Returns the page number of the first page with a box for the article, or 0 if none. It loops
     * over replicaSpreads directly, so spreads must be set.
     */
    public int getReplicaPageNumberByArticleId(int articleId) {
        for (ReplicaSpread spread : replicaSpreads) {
            for (ReplicaPage page : spread.getPages()) {
                for (ReplicaPageBoxTO box : page.getBoxes()) {
                    if (articleId == box.getArticleId()) {
                        return page.getPageNumber();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the page number of the spread's first page, or 0 if the id is unknown.
     */
    public int getReplicaPageNumberBySpreadId(int spreadId) {
        for (ReplicaSpread spread : replicaSpreads) {
            if (spread.getId() == spreadId) {
                return spread.getPageByPosition(0).getPageNumber();
            }
        }
        return 0;
    }

    /**
     * The flat position is advanced after each page's boxes are checked, so the result is the flat
     * index of the first page that references the article.
     */
    @SuppressWarnings("unused")
    public int getReplicaPagePositionByArticleId(int articleId) {
        int position = 0;
        for (ReplicaSpread spread : replicaSpreads) {
            for (ReplicaPage page : spread.getPages()) {
                for (ReplicaPageBoxTO box : page.getBoxes()) {
                    if (articleId == box.getArticleId()) {
                        return position;
                    }
                }
                position++;
            }
        }
        return -1;
    }

    /**
     * Computes the same flat position as getPagePosition.
     */
    public int getReplicaPagePositionByPage(ReplicaPage page) {
        if (replicaSpreads == null) {
            return -1;
        }
        int total = 0;
        for (ReplicaSpread spread : replicaSpreads) {
            int pageIndex = spread.indexOf(page);
            if (pageIndex >= 0) {
                return total + pageIndex;
            }
            total += spread.getPageCount();
        }
        return -1;
    }

    public ReplicaSpread getReplicaSpreadById(int spreadId) {
        if (replicaSpreads == null) {
            return null;
        }
        for (ReplicaSpread spread : replicaSpreads) {
            if (spread.getId() == spreadId) {
                return spread;
            }
        }
        return null;
    }

    public ReplicaSpread getReplicaSpreadByPage(ReplicaPage page) {
        if (replicaSpreads == null) {
            return null;
        }
        for (ReplicaSpread spread : replicaSpreads) {
            if (spread.containsPage(page)) {
                return spread;
            }
        }
        return null;
    }

    @JsonIgnore
    public int getReplicaSpreadCount() {
        if (replicaSpreads == null) {
            return 0;
        }
        return replicaSpreads.size();
    }

    /**
     * Returns the id of the first spread with a box for the article, or -1.
     */
    public int getReplicaSpreadIdByArticlId(int articleId) {
        for (ReplicaSpread spread : replicaSpreads) {
            for (ReplicaPage page : spread.getPages()) {
                for (ReplicaPageBoxTO box : page.getBoxes()) {
                    if (articleId == box.getArticleId()) {
                        return spread.getId();
                    }
                }
            }
        }
        return -1;
    }

    @SuppressWarnings("unused")
    public int getReplicaSpreadPosition(ReplicaSpread spread) {
        if (replicaSpreads == null) {
            return -1;
        }
        return replicaSpreads.indexOf(spread);
    }

    /**
     * Returns the spread's index in the spread list, not a page position.
     */
    public int getReplicaSpreadPositionByPage(ReplicaPage page) {
        if (replicaSpreads == null) {
            return -1;
        }
        int pos = 0;
        for (ReplicaSpread spread : replicaSpreads) {
            if (spread.containsPage(page)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    public List<ReplicaSpread> getReplicaSpreads() {
        return replicaSpreads;
    }

    public Section getSection(int sectionId) {
        for (Section s : sections) {
            if (s.getId() == sectionId) {
                return s;
            }
        }
        return null;
    }

    /**
     * Matches by reference, so the section must be the same object the pages were built from.
     * Needs createPages to have run.
     */
    public PageInfo getSectionFirstPageInfo(Section section) {
        int pos = 0;
        for (Page p : pages) {
            if (p.getSection() == section) {
                return new PageInfo(p, pos);
            }
            pos++;
        }
        return null;
    }

    /**
     * Returns the index in the sections list, or -1.
     */
    public int getSectionIndex(int sectionId) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getId() == sectionId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An article can belong to several sections, so all of them are returned.
     */
    public List<Section> getSectionsByArticleId(int articleId) {
        if (sections.isEmpty()) {
            return Collections.emptyList();
        }
        List<Section> sectionsList = new ArrayList<>();
        for (Section s : getSectionsOrEmpty()) {
            if (s.getArticleIds().contains(articleId)) {
                sectionsList.add(s);
            }
        }
        return sectionsList;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Returns the checksum for the template if template checksums are available, else empty string.
     */
    public String getTemplateChecksum(String templateName) {
        if (templateInfoList == null) {
            return "";
        }
        if (templateInfoList.isEmpty()) {
            return "";
        }

        // The first entry whose name equals the requested name wins. No match gives an empty
        // string.
        for (TemplateInfo info : templateInfoList) {
            if (info.getName().equals(templateName)) {
                return info.getChecksum();
            }
        }

        return "";
    }

    public String getTemplateName() {
        return templateName;
    }

    public synchronized Media getThumbnail() {
        return thumbnail;
    }

    public int getTitleId() {
        return titleId;
    }

    /**
     * True when at least one section exists.
     */
    public boolean hasHtml() {
        return sections.size() > 0;
    }

    public boolean hasReplica() {
        return replicaSpreads != null && replicaSpreads.size() > 0;
    }

    /**
     * Hashes only fields that equals also compares, so equal issues get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = titleId;

        result = 31 * result + Objects.hashCode(lastModified);
        result = 31 * result + Objects.hashCode(publicationDate);
        return result;
    }

    /**
     * A null defaultView is false here and in isReplicaDefaultView.
     */
    public boolean isHtmlDefaultView() {
        return ReadingMode.HTML.toString().equals(defaultView);
    }

    public boolean isReplicaDefaultView() {
        return ReadingMode.REPLICA.toString().equals(defaultView);
    }

    public boolean isShareable() {
        return isShareable;
    }

    /**
     * Replaces any article with the same id. A children map that was already built is not updated.
     */
    public void putArticle(Article a) {
        articleMap.put(a.getId(), a);
    }

    public void putArticles(List<Article> arr) {
        for (Article a : arr) {
            articleMap.put(a.getId(), a);
        }
    }

    public void setDefaultView(String defaultView) {
        this.defaultView = defaultView;
    }

    public void setId(String id) {
        uid = id;
    }

    /**
     * Copies into the existing list under the same lock as getInsertedIssues.
     */
    public synchronized void setInsertedIssues(List<Issue> insertedIssues) {
        this.insertedIssues.clear();
        this.insertedIssues.addAll(insertedIssues);
    }

    public void setLastModified(DateTime lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublicationDate(LocalDate publicationDate) {
        this.publicationDate = publicationDate;
    }

    public void setReplicaSpreads(List<ReplicaSpread> replicaSpreads) {
        this.replicaSpreads = replicaSpreads;
    }

    /**
     * Jackson uses this setter for "sections". It copies into the kept list, turns null into
     * empty, and sets each section's back-reference.
     */
    @JsonProperty("sections")
    public void setSections(List<Section> sections) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        updateSectionsWithIssue(this.sections);
    }

    public void setTemplateInfoList(List<TemplateInfo> templateInfoList) {
        this.templateInfoList = templateInfoList;
    }

    public synchronized void setThumbnail(Media thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(Title title) {

        this.title = title;
    }

    public void setTitleId(int titleId) {

        this.titleId = titleId;
    }
}
