package com.quatetix.grow.android.db.entity;

import android.content.Context;

import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.CommentDBService;
import com.quatetix.grow.android.dbservice.FindIndexRecordDBService;
import com.quatetix.grow.android.dbservice.LikeDBService;
import com.quatetix.grow.android.dbservice.MessageDBService;
import com.quatetix.grow.android.dbservice.MyIndexRecordDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.util.GrowBookUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A record row behind a feed entry: an album, activity, notice, blog or cook book. The comment and
 * like lists are not stored with it; they carry what the server sent along with the record.
 */
public abstract class Record {

    private List<Comment> commentList;
    private List<Like> likeList;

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

    public abstract Long getId();

    public abstract String getName();

    public abstract Date getStartAt();

    public abstract Integer getCommentCount();

    public abstract void setCommentCount(Integer commentCount);

    public abstract Integer getLikeCount();

    public abstract void setLikeCount(Integer likeCount);

    public abstract Boolean getILike();

    public abstract void setILike(Boolean iLike);

    public abstract List<? extends RecordResource> getResourceList();

    public abstract void update();

    public abstract void delete();

    /**
     * Removes the record from this device after the server deleted it: its feed entries for the
     * role (and the child's own feed when childId is positive), comments, likes, messages, upload
     * actions with their thumbnails, its resources and the record row. indexType is the feed type of the record,
     * sourceType the like and message type of the record and resourceSourceType that of its
     * resources.
     */
    public void deleteRecord(Context context, long accountId, long roleId, int roleType, long childId,
                             int indexType, int sourceType, int resourceSourceType) {
        long id = getId();
        ClassIndexRecordDBService.getInstance().deleteByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId, roleType, id, indexType);
        FindIndexRecordDBService.getInstance().deleteByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(roleId, roleType, id, indexType);
        if (childId > 0) {
            MyIndexRecordDBService.getInstance().deleteByChildIdAndObjectIdAndObjectType(childId, id, indexType);
        }
        CommentDBService.getInstance().deleteAllByRecordIdAndRecordType(id, indexType);
        LikeDBService.getInstance().deleteAllBySourceIdAndSourceType(id, sourceType);
        MessageDBService.getInstance().deleteMessage(id, sourceType);
        List<SynchronizeAction> actions = new ArrayList<SynchronizeAction>(
                SynchronizeActionDBService.getInstance().findAllUploadingOrderByDataTypeAndRecordCreateAt());
        actions.addAll(SynchronizeActionDBService.getInstance().findAllUploadedOrderByDataTypeAndRecordCreateAtDesc());
        String thumbPath = GrowBookUtils.getThumbImagePath(context, accountId);
        for (SynchronizeAction sa : actions) {
            if (sa.getRecordId() == id && sa.getRecordIndexType() == indexType) {
                new File(thumbPath + sa.getThumbImageName()).delete();
            }
        }
        SynchronizeActionDBService.getInstance().deleteAllByRecordIdAndObjectType(id, indexType);
        List<Long> resourceIds = new ArrayList<Long>();
        for (RecordResource rr : getResourceList()) {
            resourceIds.add(rr.getId());
            LikeDBService.getInstance().deleteAllBySourceIdAndSourceType(rr.getId(), resourceSourceType);
            rr.delete();
        }
        if (!resourceIds.isEmpty()) {
            MessageDBService.getInstance().deleteMessages(resourceIds, resourceSourceType);
        }
        delete();
    }
}
