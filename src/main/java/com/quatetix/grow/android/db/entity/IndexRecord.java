/*
 * Serves as the base for records of several kinds, identified by the getObjectType code and the
 * getObjectId key, which subclasses supply along with display fields. The setIndexRecord* methods
 * load related data by switching on that code and calling the matching singleton DB service with
 * the id. They cache the result in the fields here, which the plain getters then return. Codes 3
 * and 4 share the notice services, and 7 and 8 go to grow data. Other codes leave the cached state
 * unchanged, or make getRecord return null and getRecordUnSynResourceCount return 0.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.CommentDBService;
import com.quatetix.grow.android.dbservice.CookBookDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.GrowDataDBService;
import com.quatetix.grow.android.dbservice.LikeDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.util.GrowBookUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class IndexRecord {

    /**
     * Filled only for object types 7 and 8 by setIndexRecordResource, and stays null for the other
     * types unless set directly.
     */
    private GrowData growData;
    /**
     * The wildcard type lets the list of any RecordResource subtype be stored, such as album or
     * blog resources.
     */
    private List<? extends RecordResource> resourceList;
    /**
     * Both lists start empty, so callers can iterate them before any load without a null check.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    private List<Like> likeList = new ArrayList<Like>();

    // for index record auto load attribute
    private Integer unSyncResourceCount;
    /**
     * Stays null until setIndexRecordUnUploadCount runs for types 1 to 6. isUplodCount and
     * uplodThread start at 0 instead.
     */
    private Integer unUplodCount;
    private Integer isUplodCount = 0;
    private Integer uplodThread = 0;


    public Integer getUnSyncResourceCount() {
        return unSyncResourceCount;
    }

    public void setUnSyncResourceCount(Integer unSyncResourceCount) {
        this.unSyncResourceCount = unSyncResourceCount;
    }

    public Integer getIsUplodCount() {
        return isUplodCount;
    }

    public void setIsUplodCount(Integer isUplodCount) {
        this.isUplodCount = isUplodCount;
    }

    public Integer getUnUplodCount() {
        return unUplodCount;
    }

    public void setUnUplodCount(Integer unUplodCount) {
        this.unUplodCount = unUplodCount;
    }

    public Integer getUplodThread() {
        return uplodThread;
    }

    public void setUplodThread(Integer uplodThread) {
        this.uplodThread = uplodThread;
    }

    public List<? extends RecordResource> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<? extends RecordResource> resourceList) {
        this.resourceList = resourceList;
    }

    public GrowData getGrowData() {
        return growData;
    }

    public void setGrowData(GrowData growData) {
        this.growData = growData;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public List<Like> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<Like> likeList) {
        this.likeList = likeList;
    }

    public abstract Long getObjectId();

    public abstract Integer getObjectType();

    public abstract String getActivityTypeName();

    public abstract Integer getCommentCount();

    public abstract void setCommentCount(Integer commentCount);

    public abstract Integer getLikeCount();

    public abstract void setLikeCount(Integer likeCount);

    public abstract String getContent();

    public abstract String getSenderName();

    public abstract String getSenderHeadUrl();

    public abstract String getSenderRelation();

    public abstract Date getStartAt();

    public abstract String getName();

    public abstract int getPicNum();

    public abstract Boolean getILike();

    public abstract void setILike(Boolean isLike);

    public abstract void update();

    public void setIndexRecordResource() {

        // getObjectType returns an Integer that is unboxed for the switch, so a null type throws
        // NullPointerException here. The same holds for the other switches below.
        switch (getObjectType()) {
            case 1:
                List<AlbumResource> albumRList = AlbumResourceDBService.getInstance().findLimitByAlbumIdOrderByIdx
                        (getObjectId());
                setResourceList(albumRList);
                break;
            case 2:
                List<ActivityResource> arList = ActivityResourceDBService.getInstance().findLimitByActivityIdOrderByIdx
                        (getObjectId());
                setResourceList(arList);
                break;
            // Types 3 and 4 both read their resources from the notice resource service.
            case 3:
            case 4:
                List<NoticeResource> nrList = NoticeResourceDBService.getInstance().findLimitByNoticeIdOrderByIdx
                        (getObjectId());
                setResourceList(nrList);
                break;
            case 5:
                List<BlogResource> brList = BlogResourceDBService.getInstance().findLimitByBlogIdOrderByIdx
                        (getObjectId());
                setResourceList(brList);
                break;
            case 6:
                List<CookBookResource> cbList = CookBookResourceDBService.getInstance().findLimitByNoticeIdOrderByIdx
                        (getObjectId());
                setResourceList(cbList);
                break;
            case 7:
            case 8:
                // The type code is passed along so the grow data lookup can tell 7 from 8. The
                // resource list is not touched for these types.
                GrowData growData = GrowDataDBService.getInstance().findByObjectIdAndFindType(getObjectId(),
                        getObjectType());
                setGrowData(growData);
                break;
            // Unknown codes leave both resourceList and growData as they were.
            default:
                break;
        }
    }

    public void setIndexRecordCommentList(long roleId, int roleType, boolean isShowComment) {
        // When comments are not to be shown, a fresh empty list replaces any earlier one instead
        // of querying. roleId and roleType are passed through to the comment lookup.
        if (isShowComment) {
            List<Comment> comList = CommentDBService.getInstance().findAllByRecordIdAndRecordType(getObjectId(),
                    getObjectType(), roleId, roleType);
            setCommentList(comList);
        } else {
            setCommentList(new ArrayList<Comment>());
        }
    }

    public void setIndexRecordLikeList() {
        // Likes are looked up by a source type converted from the object type, not by the object
        // type itself, unlike comments.
        List<Like> likeList = LikeDBService.getInstance().findAllBySourceIdAndSourceType(getObjectId(),
                GrowBookUtils.convertIndexTypeToSourceType(getObjectType()));
        setLikeList(likeList);
    }

    public void setIndexRecordUnUploadCount() {
        // Only types 1 to 6 are counted. For 7, 8 and unknown codes, unUplodCount keeps its
        // previous value, which may be null.
        switch (getObjectType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Counts the synchronize actions with status 0 for this record's id and type,
                // narrowing the long count to int.
                int saList = (int) SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType
                        (0, getObjectId(), getObjectType());
                setUnUplodCount(saList);
                break;
            default:
                break;
        }

    }

    public void deleteIndexRecordCommentList() {
        // Deletes the stored comments matched by this record's object id and type, but leaves the
        // cached commentList unchanged.
        CommentDBService.getInstance().deleteAllByRecordIdAndRecordType(getObjectId(), getObjectType());
    }

    public void deleteIndexRecordLikeList() {
        // Uses the same converted source type as setIndexRecordLikeList, so it removes the likes
        // that method would load.
        LikeDBService.getInstance().deleteAllBySourceIdAndSourceType(getObjectId(),
                GrowBookUtils.convertIndexTypeToSourceType(getObjectType()));
    }

    /**
     * Returns null for types 7, 8 and any unknown code, so callers must handle a missing record.
     */
    public Record getRecord() {
        Record record = null;
        switch (getObjectType()) {
            case 1:
                record = AlbumDBService.getInstance().findById(getObjectId());
                break;
            case 2:
                record = ActivityDBService.getInstance().findById(getObjectId());
                break;
            case 3:
            case 4:
                record = NoticeDBService.getInstance().findById(getObjectId());
                break;
            case 5:
                record = BlogDBService.getInstance().findById(getObjectId());
                break;
            case 6:
                record = CookBookDBService.getInstance().findById(getObjectId());
                break;
            default:
                break;
        }
        return record;
    }

    public int getRecordUnSynResourceCount() {
        // Starts at 0, so types 7, 8 and unknown codes report no unsynced resources.
        long result = 0;
        switch (getObjectType()) {
            case 1:
                // Each branch counts this record's resources whose status is 1, using the resource
                // service for the record's type.
                result = AlbumResourceDBService.getInstance().getCountByRecordIdAndStatus(getObjectId(), 1);
                break;
            case 2:
                result = ActivityResourceDBService.getInstance().getCountByRecordIdAndStatus(getObjectId(), 1);
                break;
            case 3:
            case 4:
                result = NoticeResourceDBService.getInstance().getCountByRecordIdAndStatus(getObjectId(), 1);
                break;
            case 5:
                result = BlogResourceDBService.getInstance().getCountByRecordIdAndStatus(getObjectId(), 1);
                break;
            case 6:
                result = CookBookResourceDBService.getInstance().getCountByRecordIdAndStatus(getObjectId(), 1);
                break;
            default:
                break;

        }
        // The long count from the services is narrowed to int here.
        return (int) result;
    }
}
