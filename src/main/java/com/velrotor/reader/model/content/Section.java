/*
 * Models a page range of one catalog (first to last page) with its width, height and name, and
 * maps it to a row of the sections table. Image locations are resolved through the owning
 * CatalogID using only the first page of the range. Static helpers look up a color or thumbnail
 * resource by matching the section's name against a name array. They also find which section
 * covers a given page, and for an article they first load that catalog's sections from the
 * database.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;
import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.io.Serializable;
import java.util.List;

public class Section implements Container, Serializable, ImageContainer, PaperPart {
	
	private static final long serialVersionUID = 3529521096365503434L;
	private static final String TAG = Section.class.toString();

	public static final String SECTION_TABLE_NAME = "sections";
	public static final String FIRST = "first";
	public static final String LAST  = "last";
	public static final String WIDTH = "width";
	public static final String HEIGHT  = "height";
	public static final String NAME  = "name";
	/**
	 * The catalogID column references catalogs with ON DELETE CASCADE, so deleting a catalog row
	 * also removes its sections when foreign keys are enforced.
	 */
	public static final String CREATE_SECTION_TABLE = "CREATE TABLE IF NOT EXISTS " + SECTION_TABLE_NAME + " (catalogID int, " + FIRST + " int, " + LAST + " int, " + WIDTH + " int, " + HEIGHT + " int, " + NAME + " text, FOREIGN KEY(catalogID) REFERENCES catalogs(catalogID) ON DELETE CASCADE)";
	
	/**
	 * This is the only field that is not final, so setCatalog can attach the section to a catalog
	 * after construction.
	 */
	private CatalogID catalogID;
	
	private final int first;
	private final int last;
	private final int width;
	private final int height;
	private final String name;

	public Section(CatalogID catalogID, int first, int last, int width, int height, String name) {
		this.catalogID = catalogID;
		this.first = first;
		this.last = last;
		this.width = width;
		this.height = height;
		this.name = name;
	}
	
	public int getFirst() {
		return first;
	}
	
	public int getLast() {
		return last;
	}

	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}

	public CatalogID getCatalogID() {
		return catalogID;
	}

	public void setCatalog(CatalogID catalog) {
		this.catalogID = catalog;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getTableName() {
		return SECTION_TABLE_NAME;
	}
	
	@Override
	public ContentValues getInsertValues() {
		ContentValues values = new ContentValues();
		// Requires a non-null catalogID; the column receives the catalog's database ID rather than
		// the object.
		values.put("catalogID", catalogID.getDatabaseID());
		values.put(Section.FIRST, first);
		values.put(Section.LAST, last);
		values.put(Section.WIDTH, width);
		values.put(Section.HEIGHT, height);
		values.put(Section.NAME, name);
		return values;
	}
	
	@Override
	public String toString() {
		return name + " ("+ first +", "+ last+")";
	}
	
	@Override
	public String getOnlineLocation(Context c, Bitmaps bitmap) {
		// Both online and local locations are keyed on the first page only, so a section's image
		// is that of its opening page.
		return catalogID.getOnlineFileLocation(c, bitmap, getFirst());
	}

	@Override
	public String getLocalLocation(Context c, Bitmaps bitmap) {
		return catalogID.getLocalFileLocation(c, bitmap, getFirst());
	}

	@Override
	public String getTitle(Context context) {
		return getName();
	}
	
	/**
	 * Returns the color associated with this section based on the name of the section
	 * 
	 * @param context
	 * @return the color of this section or the default.
	 */
	public static int getSectionColor(Context context, Section section) {
		
		// Index i of the matching name selects index i in section_colors, so the two arrays must
		// stay aligned; the first matching name wins.
		if (section != null) {
			final String[] sectionNames = context.getResources().getStringArray(R.array.section_name_colors);
			for (int i = 0; i < sectionNames.length; i++)
				if (section.getName().equals(sectionNames[i])) {
					return ResourcesUtilities.getArrayColorResourceId(context, R.array.section_colors, i);
				}
		}
		
		// default color
		return context.getResources().getColor(R.color.section_default_color);
	}
	
	public static int getSectionImageThumb(Context context, Section section) {
		
		// Matches against the same name array as getSectionColor and reads index i from
		// section_thumbs; a null section or no match returns 0.
		if (section != null) {
			final String[] sectionNames = context.getResources().getStringArray(R.array.section_name_colors);
			for (int i = 0; i < sectionNames.length; i++)
				if (section.getName().equals(sectionNames[i])) {
					return ResourcesUtilities.getArrayResourceId(context, R.array.section_thumbs, i);
				}
		}
		
		return 0;
	}
	
	/**
	 * Find section for Article, based on the page of the article.
	 */
	public static Section findArticleSection(Context context, Article article) {
		// Queries the database on every call, fetching all sections of the article's catalog.
		List<Section> sections = DatabaseHelper.getDatabaseHelper(context).getSections(article.getCatalogID());
		return findSectionInPage(sections, article.getPage());
	}
	
	/**
	 * Find section on current page.
	 * 
	 * @param sections List of sections to scan
	 * @param pagenumber Page we are currently on
	 * @return First section with page number on it.
	 */
	public static Section findSectionInPage(List<Section> sections, int pagenumber) {
		
		if (sections != null) {
			for (Section section : sections) {
				// Both bounds are inclusive: first 4 and last 6 match pages 4, 5 and 6. With
				// overlapping ranges, list order decides the result; a null list or no match
				// returns null.
				if (section.getFirst() <= pagenumber && pagenumber <= section.getLast()) {
					return section;
				}
			}
		}
		
		return null;
	}
}
