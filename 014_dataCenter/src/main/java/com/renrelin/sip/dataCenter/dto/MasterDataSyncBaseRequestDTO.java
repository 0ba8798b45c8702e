/*
 * Payload for one sync call, holding records to insert or update in saveOrUpdates and records to
 * remove in deletes, both of the same DTO subtype.
 */
package com.renrelin.sip.dataCenter.dto;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MasterDataSyncBaseRequestDTO<D extends MasterDataSyncBaseDTO> {

    private List<D> saveOrUpdates;

    private List<D> deletes;

    public MasterDataSyncBaseRequestDTO(List<D> saveOrUpdates, List<D> deletes) {
        this.saveOrUpdates = saveOrUpdates;
        this.deletes = deletes;
    }

}
