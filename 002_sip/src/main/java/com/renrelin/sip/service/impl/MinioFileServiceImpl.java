/*
 * FileService backed by a MinIO client that is built once from the bound endpoint and key pair;
 * uploads stream into the bucket under the file path and record the access URL, and downloads
 * return the object's stream.
 */
package com.renrelin.sip.service.impl;

import com.renrelin.sip.config.FileProperties;
import com.renrelin.sip.config.MinioProperties;
import com.renrelin.sip.entity.FileInfo;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.utils.Asserts;

import io.minio.GetObjectArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;

import java.io.InputStream;

/**
 * MinIO 存储：对象名为存储路径，访问地址为 endpoint/bucket/对象名。
 */
public class MinioFileServiceImpl implements FileService {

    /**
     * 分片上传的分片大小（未知长度的流按此大小分片）
     */
    private static final long PART_SIZE = 10L * 1024 * 1024;

    private final MinioProperties properties;

    private final MinioClient minioClient;

    public MinioFileServiceImpl(FileProperties fileProperties) {
        this.properties = fileProperties.getMinioProperties();
        this.minioClient = MinioClient.builder()
                .endpoint(properties.getEndpoint())
                .credentials(properties.getAccessKey(), properties.getSecretKey())
                .build();
    }

    @Override
    public FileInfo uploadFile(InputStream inputStream, FileInfo fileInfo) {
        try (InputStream in = inputStream) {
            // Passing -1 as the object size tells MinIO the length is unknown, so the stream is
            // sent in 10 MiB parts (PART_SIZE); try-with-resources closes the stream afterwards.
            minioClient.putObject(PutObjectArgs.builder()
                    .bucket(properties.getBucket())
                    .object(fileInfo.getFilePath())
                    .stream(in, -1, PART_SIZE)
                    .build());
        } catch (Exception e) {
            // Any client error, checked or not, is rethrown as a BusinessException through
            // Asserts.fail.
            Asserts.fail(e.getMessage());
        }
        // Trailing slashes are stripped, so an endpoint that ends in / does not produce a double
        // slash before the bucket.
        String endpoint = properties.getEndpoint().replaceFirst("/+$", "");
        fileInfo.setFileUrl(endpoint + "/" + properties.getBucket() + "/" + fileInfo.getFilePath());
        return fileInfo;
    }

    @Override
    public InputStream download(FileInfo fileInfo) {
        try {
            return minioClient.getObject(GetObjectArgs.builder()
                    .bucket(properties.getBucket())
                    .object(fileInfo.getFilePath())
                    .build());
        } catch (Exception e) {
            Asserts.fail(e.getMessage());
        }
        // Unreachable after a failure, because Asserts.fail always throws; it is present only to
        // satisfy the compiler.
        return null;
    }
}
