package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

import com.quarelia.util.Size;

public class RepositoryJobsTest extends StandInTestBase {
    /**
     * Resolves to the account "admin" and is the trustee whose privileges, audit masks, tags and
     * watermarks are checked below.
     */
    static final String ADMIN_SID = "S-1-9-12246189-1-1-1-1-1001";
    /**
     * Resolves to the account "ldapuser@corp".
     */
    static final String LDAP_SID = "S-1-9-12246187-1-1-1-1-2001";
    /**
     * Names a read-only trustee whose type reads back as WINDOWS_ACCOUNT.
     */
    static final String WINDOWS_SID = "S-1-5-21-7-8-9-1001";

    @Test
    public void resolveAccountsByNameAndSid() {
        Session session = admin();
        // The name is resolved when the reference is constructed, which is why an unknown name
        // below throws from the constructor itself.
        AccountReference user = new AccountReference("user", session);
        assertEquals("S-1-9-12246189-1-1-1-1-1002", user.toSecurityIdentifier().getName());
        assertTrue(user.isUser());
        assertTrue(new AccountReference("Staff", session).isGroup());
        AccountReference ldap = new AccountReference("ldapuser@corp", session);
        assertEquals(LDAP_SID, ldap.toSecurityIdentifier().getName());
        assertEquals("cn=ldapuser,dc=corp", ldap.getLDAPDistinguishedName());
        // Resolution also works from a SID back to a name, for both an LDAP account and a
        // repository account.
        assertEquals("ldapuser@corp", new AccountReference(new SecurityIdentifier(LDAP_SID), session).getAccountName());
        assertEquals("admin", new AccountReference(new SecurityIdentifier(ADMIN_SID), session).getAccountName());
        try {
            new AccountReference("nobody", session);
            fail("resolved an unknown account");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void readTrusteesOfEachKind() {
        Session session = admin();
        Trustee admin = Trustee.get(new SecurityIdentifier(ADMIN_SID), session);
        assertEquals(EnumSet.of(Privileges.ALL), admin.getPrivileges());
        assertEquals(EnumSet.of(AuditClasses.LOGIN), admin.getSuccessAuditMask());
        assertEquals(EnumSet.of(AuditClasses.LOGIN), admin.getFailureAuditMask());
        // The contains check after renaming the tag passes. So the assigned-tag equality this test
        // relies on does not depend on the tag's name.
        AssignedTag secret = admin.getAssignedTags().iterator().next();
        assertEquals("Secret", secret.getTagName());
        Tag tag = Tag.getById(secret.getTagId(), session);
        tag.setName("Top secret");
        tag.save();
        assertTrue(Trustee.get(new SecurityIdentifier(ADMIN_SID), session).getAssignedTags().contains(secret));
        // The name is restored because the server is shared with the other tests.
        tag.setName("Secret");
        tag.save();
        assertEquals("CONFIDENTIAL", admin.getWatermarks().iterator().next().getText());
        Trustee ldap = Trustee.get(new SecurityIdentifier(LDAP_SID), session);
        assertEquals(EnumSet.of(AuditClasses.ENTRY_READ), ldap.getSuccessAuditMask());
        assertEquals(EnumSet.of(AuditClasses.LOGIN), ldap.getFailureAuditMask());
        Trustee windows = Trustee.get(new SecurityIdentifier(WINDOWS_SID), session);
        assertTrue(windows.isReadOnly());
        assertEquals(Trustee.TrusteeType.WINDOWS_ACCOUNT, windows.getTrusteeType());
        assertTrue(windows.getFeatureRights().containsAll(EnumSet.of(FeatureRights.SCAN, FeatureRights.EXPORT)));
        assertFalse(windows.getFeatureRights().contains(FeatureRights.PRINT));
    }

    @Test
    public void changeTrusteeAttributes() {
        Session session = admin();
        Trustee trustee = Trustee.get(new SecurityIdentifier("S-1-9-12246189-1-1-1-1-1002"), session);
        TrusteeAttributeCollection set = new TrusteeAttributeCollection();
        // Backslashes and spaces in names and values must survive a save and refresh unchanged.
        set.add("Home folder", "C:\\Users\\user");
        set.add("Dept", "Sales");
        trustee.setAttributes(set);
        trustee.save();
        trustee.refresh();
        List<String> values = new ArrayList<String>();
        for (TrusteeAttribute attribute : trustee.getAttributes()) {
            values.add(attribute.getName() + "=" + attribute.getValue());
        }
        // Sorting makes the check independent of the order in which the server returns attributes.
        assertEquals(List.of("Dept=Sales", "Home folder=C:\\Users\\user"), values.stream().sorted().toList());
        TrusteeAttributeCollection gone = new TrusteeAttributeCollection();
        // Removal goes by attribute name: the empty value still removes "Dept" and leaves only
        // "Home folder", so the size is 1.
        gone.add("Dept", "");
        trustee.removeAttributes(gone);
        trustee.save();
        trustee.refresh();
        assertEquals(1, trustee.getAttributes().size());
    }

    @Test
    public void applicationProperties() {
        Session session = admin();
        byte[] big = new byte[200000];
        for (int i = 0; i < big.length; i++) {
            // The byte cast wraps the formula, so bytes vary with position. For example, i = 7
            // gives 217 + 1 = 218, stored as -38. Any reordered or truncated transfer of the
            // 200000 bytes therefore fails assertArrayEquals.
            big[i] = (byte) (i * 31 + i / 7);
        }
        ApplicationProperty.create("settings.big", "pw", PasswordType.READ_WRITE_PASSWORD, big, session);
        ApplicationProperty.create("my settings", "", PasswordType.NO_PASSWORD, new byte[] {1}, session);
        ApplicationProperty.create("my other settings", "", PasswordType.NO_PASSWORD, new byte[] {2}, session);
        assertArrayEquals(new byte[] {1}, ApplicationProperty.get("my settings", "", session).getValue());
        ApplicationProperty loaded = ApplicationProperty.get("settings.big", "pw", session);
        assertArrayEquals(big, loaded.getValue());
        try {
            // A read-write password protects reads too, so a wrong password is refused with
            // AccessDeniedException.
            ApplicationProperty.get("settings.big", "wrong", session);
            fail("read a property with a wrong password");
        } catch (AccessDeniedException expected) {
        }
        // Overwrite is set before saving over the existing property. The later password change is
        // saved on its own, and the value is then read back with "new".
        loaded.setOverwrite(true);
        loaded.setPasswordType(PasswordType.READ_WRITE_PASSWORD);
        loaded.setValue(new byte[] {1, 2});
        loaded.save();
        loaded.setPassword("new");
        loaded.save();
        assertArrayEquals(new byte[] {1, 2}, ApplicationProperty.get("settings.big", "new", session).getValue());
        loaded.delete();
        // The test saves after delete, and only then expects the lookup to throw
        // ObjectNotFoundException.
        loaded.save();
        try {
            ApplicationProperty.get("settings.big", "new", session);
            fail("read a deleted property");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void reportCustomAuditEvents() throws Exception {
        Session session = admin();
        assertEquals(2, CustomAuditReason.getCustomAuditReasons(session).size());
        CustomAuditReason printed = CustomAuditReason.getById(1, session);
        assertEquals("Printed", printed.getName());
        Folder folder = Folder.create("\\Audited", EntryJobsTest.NONE, session);
        Document doc = folder.addChildDocument("Doc");
        Page page = Page.create(doc, 1);
        page.writeText(new StringReader("text"));
        NoteAnnotation note = (NoteAnnotation) page.createAnnotation(AnnotationType.NOTE);
        page.save();
        Field field = new Field("Audited field", session);
        field.save();
        Template template = new Template(session);
        template.setName("Audited template");
        template.save();

        CustomAuditEvent event = new CustomAuditEvent(printed, session);
        // The values cover integer, boolean, string, calendar, double, long and int-array types.
        // The add calls that follow attach one object of each repository kind.
        event.add("copies", Integer.valueOf(2));
        event.add("duplex", Boolean.TRUE);
        event.add("printer", "Front desk");
        event.add("when", Calendar.getInstance());
        event.add("ratio", Double.valueOf(0.5));
        event.add("size", Long.valueOf(1L << 40));
        event.add("pages", new int[] {1, 2});
        event.addEntry(doc);
        event.addField(field);
        event.addPage(page);
        event.addTemplate(template);
        event.addVolume(Volume.getById(1, session));
        event.addAnnotation(note);
        event.addTrustee(Trustee.get(new SecurityIdentifier(ADMIN_SID), session));
        event.reportAuditEvent();

        CustomAuditEvent empty = new CustomAuditEvent(printed, session);
        // An event holding only an empty int array is reported last. The server's copy of its
        // bytes is read, and only their final four bytes are compared.
        empty.add("e", new int[0]);
        empty.reportAuditEvent();
        byte[] data = server.lastAuditData();
        assertArrayEquals(new byte[] {0, 0, 0x16, 0x20}, Arrays.copyOfRange(data, data.length - 4, data.length));
    }

    @Test
    public void volumes() {
        Session session = admin();
        // Of the three volumes, ARCHIVE is the only read-only and the only logical one. So
        // READ_ONLY and LOGICAL_ONLY each find 1, WRITABLE_ONLY and PHYSICAL_ONLY find 2, and
        // WRITABLE_ONLY with LOGICAL_ONLY finds 0.
        assertEquals(3, Volume.getAllVolumes(session).size());
        Volume archive = Volume.getByName("ARCHIVE", session);
        assertTrue(archive.getIsReadOnly());
        assertEquals(VolumeType.LOGICAL, archive.getVolumeType());
        assertEquals("ARCHIVE", Volume.getById(archive.getId(), session).getName());
        assertEquals(1, Volume.getVolumes(EnumSet.of(VolumeCollectionOptions.READ_ONLY), session).size());
        assertEquals(2, Volume.getVolumes(EnumSet.of(VolumeCollectionOptions.WRITABLE_ONLY), session).size());
        assertEquals(2, Volume.getVolumes(EnumSet.of(VolumeCollectionOptions.PHYSICAL_ONLY), session).size());
        assertEquals(1, Volume.getVolumes(EnumSet.of(VolumeCollectionOptions.LOGICAL_ONLY), session).size());
        assertEquals(0, Volume.getVolumes(EnumSet.of(VolumeCollectionOptions.ROLLOVER_ONLY), session).size());
        assertEquals(0, Volume.getVolumes(EnumSet.of(VolumeCollectionOptions.WRITABLE_ONLY, VolumeCollectionOptions.LOGICAL_ONLY), session).size());
        try {
            // Options that exclude each other are rejected with IllegalArgumentException rather
            // than returning an empty list.
            Volume.getVolumes(EnumSet.of(VolumeCollectionOptions.READ_ONLY, VolumeCollectionOptions.WRITABLE_ONLY), session);
            fail("accepted conflicting options");
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(archive.getEffectiveRights().contains(VolumeRights.DELETE));
        // Rights are per account: admin may delete ARCHIVE, but "user" may not. Rights can be
        // asked for by name, by id or as the default.
        Session user = logIn("user", "user");
        assertFalse(Volume.getEffectiveRights("ARCHIVE", user).contains(VolumeRights.DELETE));
        assertTrue(Volume.getEffectiveRights(1, user).contains(VolumeRights.READ_DATA));
        assertTrue(Volume.getDefaultEffectiveRights(user).contains(VolumeRights.READ_DATA));
        // Bit 0x1 on its own decodes to exactly READ_DATA.
        assertEquals(EnumSet.of(VolumeRights.READ_DATA), VolumeRights.fromInt(0x1));

        Volume vault = Volume.getByName("VAULT", session);
        assertTrue(vault.getIsEncrypted());
        try {
            vault.unlock("guess");
            fail("unlocked with a wrong password");
        } catch (AccessDeniedException expected) {
        }
        // A failed unlock leaves the vault locked. After the right password, refresh re-reads the
        // volume before isLocked is checked.
        assertTrue(vault.getIsLocked());
        vault.unlock("open sesame");
        vault.refresh();
        assertFalse(vault.getIsLocked());
    }

    private static byte[] image(int width, int height) {
        // Writes three little-endian ints (40, width, height) into 20 bytes and leaves the last 8
        // as zero. The stamp tests read width and height back from this data, for example 5 and 6
        // for "Mine".
        return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(40).putInt(width).putInt(height).array();
    }

    @Test
    public void stamps() {
        Session session = admin();
        Stamp approved = Stamp.create("Approved", true, image(30, 20), session);
        Stamp mine = Stamp.create("Mine", false, image(5, 6), session);
        try {
            // "approved" clashes with the public stamp "Approved", so public stamp names are
            // compared without regard to case here.
            Stamp.create("approved", true, image(1, 1), session);
            fail("created a second public stamp with the same name");
        } catch (DuplicateObjectException expected) {
        }
        Stamp.create("Theirs", false, image(1, 1), logIn("user", "user"));
        // Personal stamps are listed only for their owner: admin sees "Mine" but not the stamp
        // "Theirs" made by "user".
        assertEquals(1, Stamp.getAllPersonalStamps(session).size());
        assertEquals(1, Stamp.getAllPublicStamps(session).size());
        Stamp loaded = Stamp.get("Approved", true, session);
        assertEquals(approved.getId(), loaded.getId());
        assertEquals(ADMIN_SID, loaded.getOwner().getName());
        Size size = Stamp.get(mine.getId(), session).getImageSize();
        assertEquals(5, size.getWidth());
        assertEquals(6, size.getHeight());
        loaded.setName("Approved twice");
        loaded.setImageData(image(40, 10));
        loaded.save();
        // After the new image data is saved, the size read back follows it, so the width becomes
        // 40.
        assertEquals(40, Stamp.get(approved.getId(), session).getImageSize().getWidth());

        Document doc = Document.create("\\Stamped", EntryJobsTest.NONE, session);
        Page page = Page.create(doc, 1);
        StampAnnotation annotation = new StampAnnotation(page, loaded);
        annotation.save();
        StampAnnotation back = (StampAnnotation) Page.get(doc, 1).getAnnotation(annotation.getItemId());
        assertEquals("Approved twice", back.getStamp().getName());
        // The annotation's right edge reads 40, the width of the stamp's current image.
        assertEquals(40, back.getCoordinates().getRight());

        loaded.setName("Gone");
        loaded.delete();
        // As with properties, the stamp is saved after delete, and only then is the public list
        // checked for being empty.
        loaded.save();
        assertEquals(0, Stamp.getAllPublicStamps(session).size());
    }
}
