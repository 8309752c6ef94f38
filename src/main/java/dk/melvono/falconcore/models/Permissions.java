/*
 * Groups forty-seven named Permission values into one object that can travel both as JSON through
 * Gson and as binary through Kryo. Each value sits in its own private field with a plain getter
 * and setter, and nothing here checks, combines or defaults them, so any of them may be null. The
 * @Expose marks let a Gson instance built to require them include every field under its field
 * name. Kryo instead calls write and read, which walk the same forty-seven fields in one fixed
 * order; that shared order is the binary layout and must stay identical in both methods.
 */
package dk.melvono.falconcore.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.Expose;

/**
 * Class modelling a set of permissions
 *
 */
public class Permissions implements KryoSerializable
{
    /**
     * Fields are declared in the same order that write and read use. Kryo never looks at the
     * declaration order because the class serializes itself, but keeping the three lists aligned
     * makes it easy to check that none is skipped. A field left unset stays null, and both
     * serialization paths carry that null through.
     */
    @Expose
    private Permission deletePostNotPublished;
    /**
     * Gson's default settings leave null fields out of the JSON it writes, whereas Kryo's write
     * below always emits a null marker, so the binary form has the same length in entries whatever
     * is set.
     */
    @Expose
    private Permission unAssignFromMessage;
    @Expose
    private Permission unfollow;
    @Expose
    private Permission resubmitPost;
    @Expose
    private Permission manageTabPageCompetitions;
    @Expose
    private Permission assignMessage;
    @Expose
    private Permission editPostNotPublished;
    @Expose
    private Permission modDeleteOwnTweet;
    @Expose
    private Permission deleteComment;
    @Expose
    private Permission makeFavourite;
    @Expose
    private Permission createPost;
    @Expose
    private Permission editPostNotScheduled;
    @Expose
    private Permission seeTabPages;
    @Expose
    private Permission markMessageAsRead;
    @Expose
    private Permission addNote;
    @Expose
    private Permission deletePost;
    @Expose
    private Permission submitPostForApproval;
    @Expose
    private Permission receiveEmailForApproval;
    @Expose
    private Permission addComment;
    @Expose
    private Permission modDeleteOwnPost;
    @Expose
    private Permission unblock;
    @Expose
    private Permission deleteTabPage;
    @Expose
    private Permission schedulePost;
    @Expose
    private Permission editNote;
    @Expose
    private Permission savePostAsDraft;
    @Expose
    private Permission manageUser;
    @Expose
    private Permission likeComment;
    @Expose
    private Permission retweet;
    @Expose
    private Permission likePost;
    @Expose
    private Permission manageChannels;
    @Expose
    private Permission deleteFanPost;
    @Expose
    private Permission reassignMessage;
    @Expose
    private Permission read;
    @Expose
    private Permission responseTemplates;
    @Expose
    private Permission replyComment;
    @Expose
    private Permission deletePostNotScheduled;
    @Expose
    private Permission approvePost;
    @Expose
    private Permission publishPost;
    @Expose
    private Permission copyPost;
    @Expose
    private Permission targetPost;
    @Expose
    private Permission follow;
    @Expose
    private Permission manageTemplates;
    @Expose
    private Permission editPost;
    @Expose
    private Permission seeMessages;
    @Expose
    private Permission modDeleteOwnPage;
    @Expose
    private Permission block;
    @Expose
    private Permission createTabPage;


    /**
     * Accessors run alphabetically, unlike the fields. Each getter hands back the stored reference
     * itself and each setter keeps the one it is given, null included, so a caller holding a
     * returned Permission shares the very object held here.
     */
    public Permission getAddComment()
    {
        return addComment;
    }

    /**
     * Passing null clears the entry. write then emits only a null marker for it, and getAddComment
     * returns null until a value is set again.
     */
    public void setAddComment(Permission addComment)
    {
        this.addComment = addComment;
    }

    public Permission getAddNote()
    {
        return addNote;
    }

    public void setAddNote(Permission addNote)
    {
        this.addNote = addNote;
    }

    public Permission getApprovePost()
    {
        return approvePost;
    }

    public void setApprovePost(Permission approvePost)
    {
        this.approvePost = approvePost;
    }

    public Permission getAssignMessage()
    {
        return assignMessage;
    }

    public void setAssignMessage(Permission assignMessage)
    {
        this.assignMessage = assignMessage;
    }

    public Permission getBlock()
    {
        return block;
    }

    public void setBlock(Permission block)
    {
        this.block = block;
    }

    public Permission getCopyPost()
    {
        return copyPost;
    }

    public void setCopyPost(Permission copyPost)
    {
        this.copyPost = copyPost;
    }

    public Permission getCreatePost()
    {
        return createPost;
    }

    public void setCreatePost(Permission createPost)
    {
        this.createPost = createPost;
    }

    public Permission getCreateTabPage()
    {
        return createTabPage;
    }

    public void setCreateTabPage(Permission createTabPage)
    {
        this.createTabPage = createTabPage;
    }

    public Permission getDeleteComment()
    {
        return deleteComment;
    }

    public void setDeleteComment(Permission deleteComment)
    {
        this.deleteComment = deleteComment;
    }

    public Permission getDeleteFanPost()
    {
        return deleteFanPost;
    }

    public void setDeleteFanPost(Permission deleteFanPost)
    {
        this.deleteFanPost = deleteFanPost;
    }

    public Permission getDeletePost()
    {
        return deletePost;
    }

    public void setDeletePost(Permission deletePost)
    {
        this.deletePost = deletePost;
    }

    public Permission getDeletePostNotPublished()
    {
        return deletePostNotPublished;
    }

    public void setDeletePostNotPublished(Permission deletePostNotPublished)
    {
        this.deletePostNotPublished = deletePostNotPublished;
    }

    public Permission getDeletePostNotScheduled()
    {
        return deletePostNotScheduled;
    }

    public void setDeletePostNotScheduled(Permission deletePostNotScheduled)
    {
        this.deletePostNotScheduled = deletePostNotScheduled;
    }

    public Permission getDeleteTabPage()
    {
        return deleteTabPage;
    }

    public void setDeleteTabPage(Permission deleteTabPage)
    {
        this.deleteTabPage = deleteTabPage;
    }

    public Permission getEditNote()
    {
        return editNote;
    }

    public void setEditNote(Permission editNote)
    {
        this.editNote = editNote;
    }

    public Permission getEditPost()
    {
        return editPost;
    }

    public void setEditPost(Permission editPost)
    {
        this.editPost = editPost;
    }

    public Permission getEditPostNotPublished()
    {
        return editPostNotPublished;
    }

    public void setEditPostNotPublished(Permission editPostNotPublished)
    {
        this.editPostNotPublished = editPostNotPublished;
    }

    public Permission getEditPostNotScheduled()
    {
        return editPostNotScheduled;
    }

    public void setEditPostNotScheduled(Permission editPostNotScheduled)
    {
        this.editPostNotScheduled = editPostNotScheduled;
    }

    public Permission getFollow()
    {
        return follow;
    }

    public void setFollow(Permission follow)
    {
        this.follow = follow;
    }

    public Permission getLikeComment()
    {
        return likeComment;
    }

    public void setLikeComment(Permission likeComment)
    {
        this.likeComment = likeComment;
    }

    public Permission getLikePost()
    {
        return likePost;
    }

    public void setLikePost(Permission likePost)
    {
        this.likePost = likePost;
    }

    public Permission getMakeFavourite()
    {
        return makeFavourite;
    }

    public void setMakeFavourite(Permission makeFavourite)
    {
        this.makeFavourite = makeFavourite;
    }

    public Permission getManageChannels()
    {
        return manageChannels;
    }

    public void setManageChannels(Permission manageChannels)
    {
        this.manageChannels = manageChannels;
    }

    public Permission getManageTabPageCompetitions()
    {
        return manageTabPageCompetitions;
    }

    public void setManageTabPageCompetitions(Permission manageTabPageCompetitions)
    {
        this.manageTabPageCompetitions = manageTabPageCompetitions;
    }

    public Permission getManageTemplates()
    {
        return manageTemplates;
    }

    public void setManageTemplates(Permission manageTemplates)
    {
        this.manageTemplates = manageTemplates;
    }

    public Permission getManageUser()
    {
        return manageUser;
    }

    public void setManageUser(Permission manageUser)
    {
        this.manageUser = manageUser;
    }

    public Permission getMarkMessageAsRead()
    {
        return markMessageAsRead;
    }

    public void setMarkMessageAsRead(Permission markMessageAsRead)
    {
        this.markMessageAsRead = markMessageAsRead;
    }

    public Permission getModDeleteOwnPage()
    {
        return modDeleteOwnPage;
    }

    public void setModDeleteOwnPage(Permission modDeleteOwnPage)
    {
        this.modDeleteOwnPage = modDeleteOwnPage;
    }

    public Permission getModDeleteOwnPost()
    {
        return modDeleteOwnPost;
    }

    public void setModDeleteOwnPost(Permission modDeleteOwnPost)
    {
        this.modDeleteOwnPost = modDeleteOwnPost;
    }

    public Permission getModDeleteOwnTweet()
    {
        return modDeleteOwnTweet;
    }

    public void setModDeleteOwnTweet(Permission modDeleteOwnTweet)
    {
        this.modDeleteOwnTweet = modDeleteOwnTweet;
    }

    public Permission getPublishPost()
    {
        return publishPost;
    }

    public void setPublishPost(Permission publishPost)
    {
        this.publishPost = publishPost;
    }

    /**
     * Bean-style accessor for the field read. It is distinct from the serialization method
     * read(Kryo, Input), which takes arguments and overwrites this field along with all the
     * others.
     */
    public Permission getRead()
    {
        return read;
    }

    /**
     * A value set here survives a Kryo round trip because write emits it as the 33rd entry and
     * read consumes the 33rd entry back into this same field.
     */
    public void setRead(Permission read)
    {
        this.read = read;
    }

    public Permission getReassignMessage()
    {
        return reassignMessage;
    }

    public void setReassignMessage(Permission reassignMessage)
    {
        this.reassignMessage = reassignMessage;
    }

    public Permission getReceiveEmailForApproval()
    {
        return receiveEmailForApproval;
    }

    public void setReceiveEmailForApproval(Permission receiveEmailForApproval)
    {
        this.receiveEmailForApproval = receiveEmailForApproval;
    }

    public Permission getReplyComment()
    {
        return replyComment;
    }

    public void setReplyComment(Permission replyComment)
    {
        this.replyComment = replyComment;
    }

    public Permission getResponseTemplates()
    {
        return responseTemplates;
    }

    public void setResponseTemplates(Permission responseTemplates)
    {
        this.responseTemplates = responseTemplates;
    }

    public Permission getResubmitPost()
    {
        return resubmitPost;
    }

    public void setResubmitPost(Permission resubmitPost)
    {
        this.resubmitPost = resubmitPost;
    }

    public Permission getRetweet()
    {
        return retweet;
    }

    public void setRetweet(Permission retweet)
    {
        this.retweet = retweet;
    }

    public Permission getSavePostAsDraft()
    {
        return savePostAsDraft;
    }

    public void setSavePostAsDraft(Permission savePostAsDraft)
    {
        this.savePostAsDraft = savePostAsDraft;
    }

    public Permission getSchedulePost()
    {
        return schedulePost;
    }

    public void setSchedulePost(Permission schedulePost)
    {
        this.schedulePost = schedulePost;
    }

    public Permission getSeeMessages()
    {
        return seeMessages;
    }

    public void setSeeMessages(Permission seeMessages)
    {
        this.seeMessages = seeMessages;
    }

    public Permission getSeeTabPages()
    {
        return seeTabPages;
    }

    public void setSeeTabPages(Permission seeTabPages)
    {
        this.seeTabPages = seeTabPages;
    }

    public Permission getSubmitPostForApproval()
    {
        return submitPostForApproval;
    }

    public void setSubmitPostForApproval(Permission submitPostForApproval)
    {
        this.submitPostForApproval = submitPostForApproval;
    }

    public Permission getTargetPost()
    {
        return targetPost;
    }

    public void setTargetPost(Permission targetPost)
    {
        this.targetPost = targetPost;
    }

    public Permission getUnAssignFromMessage()
    {
        return unAssignFromMessage;
    }

    public void setUnAssignFromMessage(Permission unAssignFromMessage)
    {
        this.unAssignFromMessage = unAssignFromMessage;
    }

    public Permission getUnblock()
    {
        return unblock;
    }

    public void setUnblock(Permission unblock)
    {
        this.unblock = unblock;
    }

    public Permission getUnfollow()
    {
        return unfollow;
    }

    /**
     * Like every setter here it touches only its own field. The permissions are independent of
     * each other, so setting unfollow says nothing about follow, and block and unblock are
     * likewise stored and serialized separately.
     */
    public void setUnfollow(Permission unfollow)
    {
        this.unfollow = unfollow;
    }

    /**
     * Kryo calls this when serializing the object. Every field goes out through writeObjectOrNull,
     * one after another, with no field names or tags, so the position of each call is the only
     * thing that tells read which field a value belongs to.
     */
    @Override
    public void write(Kryo kryo, Output output)
    {
        // Passing Permission.class fixes the type, so only a null marker and, for a non-null
        // value, the Permission's contents from its serializer are written; no class name or id is
        // stored, which means read must name the same class at the same position.
        kryo.writeObjectOrNull(output, deletePostNotPublished, Permission.class);
        kryo.writeObjectOrNull(output, unAssignFromMessage, Permission.class);
        kryo.writeObjectOrNull(output, unfollow, Permission.class);
        kryo.writeObjectOrNull(output, resubmitPost, Permission.class);
        kryo.writeObjectOrNull(output, manageTabPageCompetitions, Permission.class);
        kryo.writeObjectOrNull(output, assignMessage, Permission.class);
        kryo.writeObjectOrNull(output, editPostNotPublished, Permission.class);
        kryo.writeObjectOrNull(output, modDeleteOwnTweet, Permission.class);
        kryo.writeObjectOrNull(output, deleteComment, Permission.class);
        kryo.writeObjectOrNull(output, makeFavourite, Permission.class);
        // Worked example: if only createPost is set, the stream holds ten null markers, then
        // createPost's contents as the 11th entry, then thirty-six more null markers.
        kryo.writeObjectOrNull(output, createPost, Permission.class);
        kryo.writeObjectOrNull(output, editPostNotScheduled, Permission.class);
        kryo.writeObjectOrNull(output, seeTabPages, Permission.class);
        kryo.writeObjectOrNull(output, markMessageAsRead, Permission.class);
        kryo.writeObjectOrNull(output, addNote, Permission.class);
        kryo.writeObjectOrNull(output, deletePost, Permission.class);
        kryo.writeObjectOrNull(output, submitPostForApproval, Permission.class);
        kryo.writeObjectOrNull(output, receiveEmailForApproval, Permission.class);
        kryo.writeObjectOrNull(output, addComment, Permission.class);
        kryo.writeObjectOrNull(output, modDeleteOwnPost, Permission.class);
        kryo.writeObjectOrNull(output, unblock, Permission.class);
        kryo.writeObjectOrNull(output, deleteTabPage, Permission.class);
        kryo.writeObjectOrNull(output, schedulePost, Permission.class);
        kryo.writeObjectOrNull(output, editNote, Permission.class);
        kryo.writeObjectOrNull(output, savePostAsDraft, Permission.class);
        kryo.writeObjectOrNull(output, manageUser, Permission.class);
        kryo.writeObjectOrNull(output, likeComment, Permission.class);
        kryo.writeObjectOrNull(output, retweet, Permission.class);
        kryo.writeObjectOrNull(output, likePost, Permission.class);
        kryo.writeObjectOrNull(output, manageChannels, Permission.class);
        kryo.writeObjectOrNull(output, deleteFanPost, Permission.class);
        kryo.writeObjectOrNull(output, reassignMessage, Permission.class);
        // The bare name read here means the field, since this method's parameters are kryo and
        // output and nothing local shadows it.
        kryo.writeObjectOrNull(output, read, Permission.class);
        kryo.writeObjectOrNull(output, responseTemplates, Permission.class);
        kryo.writeObjectOrNull(output, replyComment, Permission.class);
        kryo.writeObjectOrNull(output, deletePostNotScheduled, Permission.class);
        kryo.writeObjectOrNull(output, approvePost, Permission.class);
        kryo.writeObjectOrNull(output, publishPost, Permission.class);
        kryo.writeObjectOrNull(output, copyPost, Permission.class);
        kryo.writeObjectOrNull(output, targetPost, Permission.class);
        kryo.writeObjectOrNull(output, follow, Permission.class);
        kryo.writeObjectOrNull(output, manageTemplates, Permission.class);
        kryo.writeObjectOrNull(output, editPost, Permission.class);
        kryo.writeObjectOrNull(output, seeMessages, Permission.class);
        kryo.writeObjectOrNull(output, modDeleteOwnPage, Permission.class);
        kryo.writeObjectOrNull(output, block, Permission.class);
        // Last entry written. A permission added later must be appended here and also as the last
        // value in read, or every value after the mismatch lands in the wrong field; bytes written
        // with a different field list will not read back correctly.
        kryo.writeObjectOrNull(output, createTabPage, Permission.class);
    }

    /**
     * Kryo creates the object through its no-argument constructor, the implicit default one here
     * since none is declared, and then calls this method, which overwrites every field from the
     * stream. Each readObjectOrNull first reads the null marker and returns null for it, otherwise
     * builds a Permission with the serializer for that class.
     */
    @Override
    public void read(Kryo kryo, Input input)
    {
        // Values must be consumed in exactly write's order. Because all entries share the
        // Permission type and carry no tags, swapping two of these lines would not fail; it would
        // silently exchange the two permissions after a round trip.
        deletePostNotPublished = kryo.readObjectOrNull(input, Permission.class);
        unAssignFromMessage = kryo.readObjectOrNull(input, Permission.class);
        unfollow = kryo.readObjectOrNull(input, Permission.class);
        resubmitPost = kryo.readObjectOrNull(input, Permission.class);
        manageTabPageCompetitions = kryo.readObjectOrNull(input, Permission.class);
        assignMessage = kryo.readObjectOrNull(input, Permission.class);
        editPostNotPublished = kryo.readObjectOrNull(input, Permission.class);
        modDeleteOwnTweet = kryo.readObjectOrNull(input, Permission.class);
        deleteComment = kryo.readObjectOrNull(input, Permission.class);
        makeFavourite = kryo.readObjectOrNull(input, Permission.class);
        createPost = kryo.readObjectOrNull(input, Permission.class);
        editPostNotScheduled = kryo.readObjectOrNull(input, Permission.class);
        seeTabPages = kryo.readObjectOrNull(input, Permission.class);
        markMessageAsRead = kryo.readObjectOrNull(input, Permission.class);
        addNote = kryo.readObjectOrNull(input, Permission.class);
        deletePost = kryo.readObjectOrNull(input, Permission.class);
        submitPostForApproval = kryo.readObjectOrNull(input, Permission.class);
        receiveEmailForApproval = kryo.readObjectOrNull(input, Permission.class);
        addComment = kryo.readObjectOrNull(input, Permission.class);
        modDeleteOwnPost = kryo.readObjectOrNull(input, Permission.class);
        unblock = kryo.readObjectOrNull(input, Permission.class);
        deleteTabPage = kryo.readObjectOrNull(input, Permission.class);
        schedulePost = kryo.readObjectOrNull(input, Permission.class);
        editNote = kryo.readObjectOrNull(input, Permission.class);
        savePostAsDraft = kryo.readObjectOrNull(input, Permission.class);
        manageUser = kryo.readObjectOrNull(input, Permission.class);
        likeComment = kryo.readObjectOrNull(input, Permission.class);
        retweet = kryo.readObjectOrNull(input, Permission.class);
        likePost = kryo.readObjectOrNull(input, Permission.class);
        manageChannels = kryo.readObjectOrNull(input, Permission.class);
        deleteFanPost = kryo.readObjectOrNull(input, Permission.class);
        reassignMessage = kryo.readObjectOrNull(input, Permission.class);
        // Assigns the field read, not this method; Java keeps field names and method names in
        // separate namespaces, so the two coexist.
        read = kryo.readObjectOrNull(input, Permission.class);
        responseTemplates = kryo.readObjectOrNull(input, Permission.class);
        replyComment = kryo.readObjectOrNull(input, Permission.class);
        deletePostNotScheduled = kryo.readObjectOrNull(input, Permission.class);
        approvePost = kryo.readObjectOrNull(input, Permission.class);
        publishPost = kryo.readObjectOrNull(input, Permission.class);
        copyPost = kryo.readObjectOrNull(input, Permission.class);
        targetPost = kryo.readObjectOrNull(input, Permission.class);
        follow = kryo.readObjectOrNull(input, Permission.class);
        manageTemplates = kryo.readObjectOrNull(input, Permission.class);
        editPost = kryo.readObjectOrNull(input, Permission.class);
        seeMessages = kryo.readObjectOrNull(input, Permission.class);
        modDeleteOwnPage = kryo.readObjectOrNull(input, Permission.class);
        block = kryo.readObjectOrNull(input, Permission.class);
        // Last value read, matching the last one written. After it the Input is positioned just
        // past this object's data, ready for whatever the caller serialized next.
        createTabPage = kryo.readObjectOrNull(input, Permission.class);
    }

}
