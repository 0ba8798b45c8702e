// Stand-in for the sys server that is not part of this project: the attachment files it keeps (in memory).
package com.renrelin.stubs.server.sys;

import com.renrelin.sip.sys.vo.AttachmentFileVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Uploaded and generated files: id, name, version code, bytes; each is served at {public-url}/api/attachment-file/download/{id}.
 */
@Component
public class AttachmentStore {

    private final Map<Long, StoredFile> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final String publicUrl;

    public AttachmentStore(@Value("${stub.public-url:http://localhost:8090}") String publicUrl) {
        this.publicUrl = publicUrl.endsWith("/") ? publicUrl.substring(0, publicUrl.length() - 1) : publicUrl;
    }

    public AttachmentFileVO save(String fileName, String versionCode, String dir, String contentType, byte[] bytes) {
        StoredFile file = new StoredFile();
        file.setId(ids.incrementAndGet());
        file.setFileName(fileName);
        file.setVersionCode(versionCode);
        file.setDir(dir);
        file.setContentType(contentType);
        file.setBytes(bytes);
        files.put(file.getId(), file);
        return vo(file);
    }

    public StoredFile get(Long id) {
        return id == null ? null : files.get(id);
    }

    public List<AttachmentFileVO> byIds(List<Long> ids) {
        List<AttachmentFileVO> list = new ArrayList<>();
        if (ids != null) {
            ids.stream().map(files::get).filter(Objects::nonNull).map(this::vo).forEach(list::add);
        }
        return list;
    }

    public List<AttachmentFileVO> byVersion(String versionCode) {
        return files.values().stream().filter(f -> Objects.equals(f.getVersionCode(), versionCode))
                .sorted((a, b) -> Long.compare(a.getId(), b.getId())).map(this::vo).toList();
    }

    private AttachmentFileVO vo(StoredFile file) {
        AttachmentFileVO vo = new AttachmentFileVO();
        vo.setId(file.getId());
        vo.setFileName(file.getFileName());
        vo.setFileUrl(publicUrl + "/api/attachment-file/download/" + file.getId());
        return vo;
    }

    @Data
    public static class StoredFile {
        private Long id;
        private String fileName;
        private String versionCode;
        private String dir;
        private String contentType;
        private byte[] bytes;
    }
}
