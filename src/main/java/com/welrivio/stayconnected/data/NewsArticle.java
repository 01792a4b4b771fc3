/*
 * Serializable record of one news article whose identity is its NewsID alone. equals and hashCode
 * both use only that id, so two copies with different text still count as the same article in sets
 * and maps. Its natural order, used when sorting or in sorted collections, puts a newer NewsDate
 * first.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class NewsArticle implements Serializable, Comparable<NewsArticle>
{
    private static final long serialVersionUID = 3541467563915829983L;
    private int NewsID;
    private String Header;
    private String SubHeader;
    private String NewsContent;
    private DateTime CreateDate;
    private DateTime NewsDate;
    private String PhotoUrl;
    private List<Integer> Schools;
    private String SchoolsString;

    public int getNewsID() {
        return NewsID;
    }
    public void setNewsID(int newsID) {
        this.NewsID = newsID;
    }

    public String getHeader() {
        return Header;
    }
    public void setHeader(String header) {
        this.Header = header;
    }

    public String getSubHeader() {
        return SubHeader;
    }
    public void setSubHeader(String subHeader) {
        this.SubHeader = subHeader;
    }

    public String getNewsContent() {
        return NewsContent;
    }
    public void setNewsContent(String newsContent) {
        this.NewsContent = newsContent;
    }

    public DateTime getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(DateTime createDate) {
        this.CreateDate = createDate;
    }

    public DateTime getNewsDate() {
        return NewsDate;
    }
    public void setNewsDate(DateTime newsDate) {
        this.NewsDate = newsDate;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }
    public void setPhotoUrl(String photoURL) {
        this.PhotoUrl = photoURL;
    }

    public List<Integer> getSchools() {
        return Schools;
    }
    public void setSchools(List<Integer> schools) {
        this.Schools = schools;
    }

    public String getSchoolsString() {
        return SchoolsString;
    }
    public void setSchoolsString(String schoolsString) {
        this.SchoolsString = schoolsString;
    }

    @Override
    public int hashCode() {
        return this.getNewsID();
    }
    @Override
    public boolean equals(Object o) {
        return o instanceof NewsArticle && ((NewsArticle)o).getNewsID() == this.getNewsID();
    }
    @Override
    public int compareTo(NewsArticle other) {
        if(other.getNewsID() == this.getNewsID()) {
            return 0;
        }

        int comparison = this.getNewsDate().compareTo(other.getNewsDate());
        if(comparison == 0) {
            Integer otherNewsId = other.getNewsID();
            Integer thisNewsId = this.getNewsID();
            comparison = -thisNewsId.compareTo(otherNewsId);
        }

        return -comparison;
    }
}
