/*
 * Builds one greenDAO session over a SQLiteDatabase: for each entity DAO it copies the template
 * DaoConfig from the map, gives the copy its own identity scope, builds the DAO on that copy and
 * registers the DAO under its entity class. The config and DAO fields are set once in the
 * constructor and never reassigned, and the getters return those same instances. clear() goes back
 * through the config copies to empty each identity scope, which is why the configs are kept as
 * fields beside the DAOs. Adding an entity means matching edits in several places: both fields,
 * the clone and init pair, the DAO construction, registerDao, a clear() line and a getter.
 */
package com.quatetix.grow.android.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.db.entity.EvalProgress;
import com.quatetix.grow.android.db.entity.EvalResultItem;
import com.quatetix.grow.android.db.entity.EvalType;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.db.entity.LoginIdentity;
import com.quatetix.grow.android.db.entity.Message;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.PicChoose;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.Read;
import com.quatetix.grow.android.db.entity.RefreshHistory;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.db.entity.Subject;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.db.entity.UnEval;

import com.quatetix.grow.android.db.dao.ActivitiDao;
import com.quatetix.grow.android.db.dao.ActivityResourceDao;
import com.quatetix.grow.android.db.dao.AlbumDao;
import com.quatetix.grow.android.db.dao.AlbumResourceDao;
import com.quatetix.grow.android.db.dao.BlogDao;
import com.quatetix.grow.android.db.dao.BlogResourceDao;
import com.quatetix.grow.android.db.dao.ChildDao;
import com.quatetix.grow.android.db.dao.ClassIndexRecordDao;
import com.quatetix.grow.android.db.dao.CommentDao;
import com.quatetix.grow.android.db.dao.CookBookDao;
import com.quatetix.grow.android.db.dao.CookBookResourceDao;
import com.quatetix.grow.android.db.dao.EvalItemDao;
import com.quatetix.grow.android.db.dao.EvalProgressDao;
import com.quatetix.grow.android.db.dao.EvalResultItemDao;
import com.quatetix.grow.android.db.dao.EvalTypeDao;
import com.quatetix.grow.android.db.dao.FindIndexRecordDao;
import com.quatetix.grow.android.db.dao.GrowDataDao;
import com.quatetix.grow.android.db.dao.LikeDao;
import com.quatetix.grow.android.db.dao.LoginIdentityDao;
import com.quatetix.grow.android.db.dao.MessageDao;
import com.quatetix.grow.android.db.dao.MyIndexRecordDao;
import com.quatetix.grow.android.db.dao.NoticeDao;
import com.quatetix.grow.android.db.dao.NoticeResourceDao;
import com.quatetix.grow.android.db.dao.PicChooseDao;
import com.quatetix.grow.android.db.dao.PrincipalDao;
import com.quatetix.grow.android.db.dao.ReadDao;
import com.quatetix.grow.android.db.dao.RefreshHistoryDao;
import com.quatetix.grow.android.db.dao.SchoolClassDao;
import com.quatetix.grow.android.db.dao.StudentDao;
import com.quatetix.grow.android.db.dao.SubjectDao;
import com.quatetix.grow.android.db.dao.SynchronizeActionDao;
import com.quatetix.grow.android.db.dao.TeacherClassRelationDao;
import com.quatetix.grow.android.db.dao.UnEvalDao;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the template configs; each one holds the identity scope that its DAO
     * caches entities in, and clear() empties the scopes through these fields.
     */
    private final DaoConfig activitiDaoConfig;
    private final DaoConfig activityResourceDaoConfig;
    private final DaoConfig albumDaoConfig;
    private final DaoConfig albumResourceDaoConfig;
    private final DaoConfig blogDaoConfig;
    private final DaoConfig blogResourceDaoConfig;
    private final DaoConfig childDaoConfig;
    private final DaoConfig classIndexRecordDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig cookBookDaoConfig;
    private final DaoConfig cookBookResourceDaoConfig;
    private final DaoConfig evalItemDaoConfig;
    private final DaoConfig evalProgressDaoConfig;
    private final DaoConfig evalResultItemDaoConfig;
    private final DaoConfig evalTypeDaoConfig;
    private final DaoConfig findIndexRecordDaoConfig;
    private final DaoConfig growDataDaoConfig;
    private final DaoConfig likeDaoConfig;
    private final DaoConfig loginIdentityDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig myIndexRecordDaoConfig;
    private final DaoConfig noticeDaoConfig;
    private final DaoConfig noticeResourceDaoConfig;
    private final DaoConfig picChooseDaoConfig;
    private final DaoConfig principalDaoConfig;
    private final DaoConfig readDaoConfig;
    private final DaoConfig refreshHistoryDaoConfig;
    private final DaoConfig schoolClassDaoConfig;
    private final DaoConfig studentDaoConfig;
    private final DaoConfig subjectDaoConfig;
    private final DaoConfig synchronizeActionDaoConfig;
    private final DaoConfig teacherClassRelationDaoConfig;
    private final DaoConfig unEvalDaoConfig;

    /**
     * Each DAO is built once in the constructor on its own config copy, so every caller that gets
     * a DAO from this session shares that DAO's identity scope.
     */
    private final ActivitiDao activitiDao;
    private final ActivityResourceDao activityResourceDao;
    private final AlbumDao albumDao;
    private final AlbumResourceDao albumResourceDao;
    private final BlogDao blogDao;
    private final BlogResourceDao blogResourceDao;
    private final ChildDao childDao;
    private final ClassIndexRecordDao classIndexRecordDao;
    private final CommentDao commentDao;
    private final CookBookDao cookBookDao;
    private final CookBookResourceDao cookBookResourceDao;
    private final EvalItemDao evalItemDao;
    private final EvalProgressDao evalProgressDao;
    private final EvalResultItemDao evalResultItemDao;
    private final EvalTypeDao evalTypeDao;
    private final FindIndexRecordDao findIndexRecordDao;
    private final GrowDataDao growDataDao;
    private final LikeDao likeDao;
    private final LoginIdentityDao loginIdentityDao;
    private final MessageDao messageDao;
    private final MyIndexRecordDao myIndexRecordDao;
    private final NoticeDao noticeDao;
    private final NoticeResourceDao noticeResourceDao;
    private final PicChooseDao picChooseDao;
    private final PrincipalDao principalDao;
    private final ReadDao readDao;
    private final RefreshHistoryDao refreshHistoryDao;
    private final SchoolClassDao schoolClassDao;
    private final StudentDao studentDao;
    private final SubjectDao subjectDao;
    private final SynchronizeActionDao synchronizeActionDao;
    private final TeacherClassRelationDao teacherClassRelationDao;
    private final UnEvalDao unEvalDao;

    /**
     * The map must hold an entry for every DAO class used below; a missing one makes get return
     * null, and the clone call then throws NullPointerException before the session exists. The
     * type decides which kind of identity scope each config copy receives.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database that the session and the DAOs built below run their statements
        // against.
        super(db);

        // Cloning comes first so that initIdentityScope sets up a scope on this session's own
        // copy; calling it on the map's template would hand the same cache to every session built
        // from that map.
        activitiDaoConfig = daoConfigMap.get(ActivitiDao.class).clone();
        activitiDaoConfig.initIdentityScope(type);

        // The same clone-then-init step repeats for each entity, and its order matters for the
        // same reason as above.
        activityResourceDaoConfig = daoConfigMap.get(ActivityResourceDao.class).clone();
        activityResourceDaoConfig.initIdentityScope(type);

        albumDaoConfig = daoConfigMap.get(AlbumDao.class).clone();
        albumDaoConfig.initIdentityScope(type);

        albumResourceDaoConfig = daoConfigMap.get(AlbumResourceDao.class).clone();
        albumResourceDaoConfig.initIdentityScope(type);

        blogDaoConfig = daoConfigMap.get(BlogDao.class).clone();
        blogDaoConfig.initIdentityScope(type);

        blogResourceDaoConfig = daoConfigMap.get(BlogResourceDao.class).clone();
        blogResourceDaoConfig.initIdentityScope(type);

        childDaoConfig = daoConfigMap.get(ChildDao.class).clone();
        childDaoConfig.initIdentityScope(type);

        classIndexRecordDaoConfig = daoConfigMap.get(ClassIndexRecordDao.class).clone();
        classIndexRecordDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        cookBookDaoConfig = daoConfigMap.get(CookBookDao.class).clone();
        cookBookDaoConfig.initIdentityScope(type);

        cookBookResourceDaoConfig = daoConfigMap.get(CookBookResourceDao.class).clone();
        cookBookResourceDaoConfig.initIdentityScope(type);

        evalItemDaoConfig = daoConfigMap.get(EvalItemDao.class).clone();
        evalItemDaoConfig.initIdentityScope(type);

        evalProgressDaoConfig = daoConfigMap.get(EvalProgressDao.class).clone();
        evalProgressDaoConfig.initIdentityScope(type);

        evalResultItemDaoConfig = daoConfigMap.get(EvalResultItemDao.class).clone();
        evalResultItemDaoConfig.initIdentityScope(type);

        evalTypeDaoConfig = daoConfigMap.get(EvalTypeDao.class).clone();
        evalTypeDaoConfig.initIdentityScope(type);

        findIndexRecordDaoConfig = daoConfigMap.get(FindIndexRecordDao.class).clone();
        findIndexRecordDaoConfig.initIdentityScope(type);

        growDataDaoConfig = daoConfigMap.get(GrowDataDao.class).clone();
        growDataDaoConfig.initIdentityScope(type);

        likeDaoConfig = daoConfigMap.get(LikeDao.class).clone();
        likeDaoConfig.initIdentityScope(type);

        loginIdentityDaoConfig = daoConfigMap.get(LoginIdentityDao.class).clone();
        loginIdentityDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        myIndexRecordDaoConfig = daoConfigMap.get(MyIndexRecordDao.class).clone();
        myIndexRecordDaoConfig.initIdentityScope(type);

        noticeDaoConfig = daoConfigMap.get(NoticeDao.class).clone();
        noticeDaoConfig.initIdentityScope(type);

        noticeResourceDaoConfig = daoConfigMap.get(NoticeResourceDao.class).clone();
        noticeResourceDaoConfig.initIdentityScope(type);

        picChooseDaoConfig = daoConfigMap.get(PicChooseDao.class).clone();
        picChooseDaoConfig.initIdentityScope(type);

        principalDaoConfig = daoConfigMap.get(PrincipalDao.class).clone();
        principalDaoConfig.initIdentityScope(type);

        readDaoConfig = daoConfigMap.get(ReadDao.class).clone();
        readDaoConfig.initIdentityScope(type);

        refreshHistoryDaoConfig = daoConfigMap.get(RefreshHistoryDao.class).clone();
        refreshHistoryDaoConfig.initIdentityScope(type);

        schoolClassDaoConfig = daoConfigMap.get(SchoolClassDao.class).clone();
        schoolClassDaoConfig.initIdentityScope(type);

        studentDaoConfig = daoConfigMap.get(StudentDao.class).clone();
        studentDaoConfig.initIdentityScope(type);

        subjectDaoConfig = daoConfigMap.get(SubjectDao.class).clone();
        subjectDaoConfig.initIdentityScope(type);

        synchronizeActionDaoConfig = daoConfigMap.get(SynchronizeActionDao.class).clone();
        synchronizeActionDaoConfig.initIdentityScope(type);

        teacherClassRelationDaoConfig = daoConfigMap.get(TeacherClassRelationDao.class).clone();
        teacherClassRelationDaoConfig.initIdentityScope(type);

        // Every config copy is prepared before any DAO is built, since each DAO is constructed on
        // its finished config.
        unEvalDaoConfig = daoConfigMap.get(UnEvalDao.class).clone();
        unEvalDaoConfig.initIdentityScope(type);

        // Passing this lets each DAO reach this session, and through it the other registered DAOs.
        activitiDao = new ActivitiDao(activitiDaoConfig, this);
        activityResourceDao = new ActivityResourceDao(activityResourceDaoConfig, this);
        albumDao = new AlbumDao(albumDaoConfig, this);
        albumResourceDao = new AlbumResourceDao(albumResourceDaoConfig, this);
        blogDao = new BlogDao(blogDaoConfig, this);
        blogResourceDao = new BlogResourceDao(blogResourceDaoConfig, this);
        childDao = new ChildDao(childDaoConfig, this);
        classIndexRecordDao = new ClassIndexRecordDao(classIndexRecordDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        cookBookDao = new CookBookDao(cookBookDaoConfig, this);
        cookBookResourceDao = new CookBookResourceDao(cookBookResourceDaoConfig, this);
        evalItemDao = new EvalItemDao(evalItemDaoConfig, this);
        evalProgressDao = new EvalProgressDao(evalProgressDaoConfig, this);
        evalResultItemDao = new EvalResultItemDao(evalResultItemDaoConfig, this);
        evalTypeDao = new EvalTypeDao(evalTypeDaoConfig, this);
        findIndexRecordDao = new FindIndexRecordDao(findIndexRecordDaoConfig, this);
        growDataDao = new GrowDataDao(growDataDaoConfig, this);
        likeDao = new LikeDao(likeDaoConfig, this);
        loginIdentityDao = new LoginIdentityDao(loginIdentityDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        myIndexRecordDao = new MyIndexRecordDao(myIndexRecordDaoConfig, this);
        noticeDao = new NoticeDao(noticeDaoConfig, this);
        noticeResourceDao = new NoticeResourceDao(noticeResourceDaoConfig, this);
        picChooseDao = new PicChooseDao(picChooseDaoConfig, this);
        principalDao = new PrincipalDao(principalDaoConfig, this);
        readDao = new ReadDao(readDaoConfig, this);
        refreshHistoryDao = new RefreshHistoryDao(refreshHistoryDaoConfig, this);
        schoolClassDao = new SchoolClassDao(schoolClassDaoConfig, this);
        studentDao = new StudentDao(studentDaoConfig, this);
        subjectDao = new SubjectDao(subjectDaoConfig, this);
        synchronizeActionDao = new SynchronizeActionDao(synchronizeActionDaoConfig, this);
        teacherClassRelationDao = new TeacherClassRelationDao(teacherClassRelationDaoConfig, this);
        unEvalDao = new UnEvalDao(unEvalDaoConfig, this);

        // registerDao maps an entity class to its DAO so the session's generic calls taking an
        // entity, such as insert, update, delete or load, can find the right DAO from the object's
        // class; an entity class missing here is refused by those calls.
        registerDao(Activiti.class, activitiDao);
        registerDao(ActivityResource.class, activityResourceDao);
        registerDao(Album.class, albumDao);
        registerDao(AlbumResource.class, albumResourceDao);
        registerDao(Blog.class, blogDao);
        registerDao(BlogResource.class, blogResourceDao);
        registerDao(Child.class, childDao);
        registerDao(ClassIndexRecord.class, classIndexRecordDao);
        registerDao(Comment.class, commentDao);
        registerDao(CookBook.class, cookBookDao);
        registerDao(CookBookResource.class, cookBookResourceDao);
        registerDao(EvalItem.class, evalItemDao);
        registerDao(EvalProgress.class, evalProgressDao);
        registerDao(EvalResultItem.class, evalResultItemDao);
        registerDao(EvalType.class, evalTypeDao);
        registerDao(FindIndexRecord.class, findIndexRecordDao);
        registerDao(GrowData.class, growDataDao);
        registerDao(Like.class, likeDao);
        registerDao(LoginIdentity.class, loginIdentityDao);
        registerDao(Message.class, messageDao);
        registerDao(MyIndexRecord.class, myIndexRecordDao);
        registerDao(Notice.class, noticeDao);
        registerDao(NoticeResource.class, noticeResourceDao);
        registerDao(PicChoose.class, picChooseDao);
        registerDao(Principal.class, principalDao);
        registerDao(Read.class, readDao);
        registerDao(RefreshHistory.class, refreshHistoryDao);
        // SchoolClass entities passed to the session's generic calls are routed to schoolClassDao
        // through this mapping.
        registerDao(SchoolClass.class, schoolClassDao);
        registerDao(Student.class, studentDao);
        registerDao(Subject.class, subjectDao);
        registerDao(SynchronizeAction.class, synchronizeActionDao);
        registerDao(TeacherClassRelation.class, teacherClassRelationDao);
        // The last registration; the constructor does no further work after this.
        registerDao(UnEval.class, unEvalDao);
    }
    
    /**
     * Empties the cached entities of every identity scope so that later loads read fresh rows from
     * the database; no rows are deleted, and objects already handed out keep their current field
     * values but are no longer the ones later loads return.
     */
    public void clear() {
        activitiDaoConfig.getIdentityScope().clear();
        activityResourceDaoConfig.getIdentityScope().clear();
        albumDaoConfig.getIdentityScope().clear();
        albumResourceDaoConfig.getIdentityScope().clear();
        blogDaoConfig.getIdentityScope().clear();
        blogResourceDaoConfig.getIdentityScope().clear();
        childDaoConfig.getIdentityScope().clear();
        classIndexRecordDaoConfig.getIdentityScope().clear();
        commentDaoConfig.getIdentityScope().clear();
        cookBookDaoConfig.getIdentityScope().clear();
        cookBookResourceDaoConfig.getIdentityScope().clear();
        evalItemDaoConfig.getIdentityScope().clear();
        evalProgressDaoConfig.getIdentityScope().clear();
        evalResultItemDaoConfig.getIdentityScope().clear();
        evalTypeDaoConfig.getIdentityScope().clear();
        findIndexRecordDaoConfig.getIdentityScope().clear();
        growDataDaoConfig.getIdentityScope().clear();
        likeDaoConfig.getIdentityScope().clear();
        loginIdentityDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
        myIndexRecordDaoConfig.getIdentityScope().clear();
        noticeDaoConfig.getIdentityScope().clear();
        noticeResourceDaoConfig.getIdentityScope().clear();
        picChooseDaoConfig.getIdentityScope().clear();
        principalDaoConfig.getIdentityScope().clear();
        readDaoConfig.getIdentityScope().clear();
        refreshHistoryDaoConfig.getIdentityScope().clear();
        schoolClassDaoConfig.getIdentityScope().clear();
        studentDaoConfig.getIdentityScope().clear();
        subjectDaoConfig.getIdentityScope().clear();
        synchronizeActionDaoConfig.getIdentityScope().clear();
        teacherClassRelationDaoConfig.getIdentityScope().clear();
        // This line must match the last config field; a config left out of clear() keeps serving
        // cached objects after a clear.
        unEvalDaoConfig.getIdentityScope().clear();
    }

    /**
     * Getters return the instances made in the constructor; they never build, replace or return a
     * different DAO.
     */
    public ActivitiDao getActivitiDao() {
        return activitiDao;
    }

    public ActivityResourceDao getActivityResourceDao() {
        return activityResourceDao;
    }

    public AlbumDao getAlbumDao() {
        return albumDao;
    }

    public AlbumResourceDao getAlbumResourceDao() {
        return albumResourceDao;
    }

    public BlogDao getBlogDao() {
        return blogDao;
    }

    public BlogResourceDao getBlogResourceDao() {
        return blogResourceDao;
    }

    public ChildDao getChildDao() {
        return childDao;
    }

    public ClassIndexRecordDao getClassIndexRecordDao() {
        return classIndexRecordDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public CookBookDao getCookBookDao() {
        return cookBookDao;
    }

    public CookBookResourceDao getCookBookResourceDao() {
        return cookBookResourceDao;
    }

    public EvalItemDao getEvalItemDao() {
        return evalItemDao;
    }

    public EvalProgressDao getEvalProgressDao() {
        return evalProgressDao;
    }

    public EvalResultItemDao getEvalResultItemDao() {
        return evalResultItemDao;
    }

    public EvalTypeDao getEvalTypeDao() {
        return evalTypeDao;
    }

    public FindIndexRecordDao getFindIndexRecordDao() {
        return findIndexRecordDao;
    }

    /**
     * Returns the DAO built on growDataDaoConfig, whose cache clear() empties along with the
     * others.
     */
    public GrowDataDao getGrowDataDao() {
        return growDataDao;
    }

    public LikeDao getLikeDao() {
        return likeDao;
    }

    public LoginIdentityDao getLoginIdentityDao() {
        return loginIdentityDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public MyIndexRecordDao getMyIndexRecordDao() {
        return myIndexRecordDao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    public NoticeResourceDao getNoticeResourceDao() {
        return noticeResourceDao;
    }

    public PicChooseDao getPicChooseDao() {
        return picChooseDao;
    }

    public PrincipalDao getPrincipalDao() {
        return principalDao;
    }

    public ReadDao getReadDao() {
        return readDao;
    }

    public RefreshHistoryDao getRefreshHistoryDao() {
        return refreshHistoryDao;
    }

    /**
     * The DAO registered for SchoolClass, the same instance the session's generic calls use for
     * that class.
     */
    public SchoolClassDao getSchoolClassDao() {
        return schoolClassDao;
    }

    public StudentDao getStudentDao() {
        return studentDao;
    }

    public SubjectDao getSubjectDao() {
        return subjectDao;
    }

    public SynchronizeActionDao getSynchronizeActionDao() {
        return synchronizeActionDao;
    }

    public TeacherClassRelationDao getTeacherClassRelationDao() {
        return teacherClassRelationDao;
    }

    /**
     * The last getter, paired with unEvalDaoConfig and the final registerDao call; a new entity
     * needs its getter added here too.
     */
    public UnEvalDao getUnEvalDao() {
        return unEvalDao;
    }
}
