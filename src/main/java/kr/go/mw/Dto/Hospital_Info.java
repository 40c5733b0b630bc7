package kr.go.mw.Dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so a hospital record can be passed whole, for example in an Intent; every nested
 * field type must stay Serializable too.
 */
public class Hospital_Info implements Serializable{
    public ArrayList<BedStatus> rData = new ArrayList<>();
    public ArrayList<String> fileList = new ArrayList<>(); //파일 리스트
    public int type = 0;
    public String bscdminrList;
    /**
     * Text form of the distance kept beside the numeric distance fields.
     */
    public String distanceStr = "0";
    public double distance = 0; //거리
    public double distance2 = 0; //거리
    public String emogcode = "";
    public String emogdesc = "";
    public String category1 = "";
    public String category2 = "";
    public String emogdetl = "";
    public String addrlage = ""; //지번 주소
    public String addrroad = ""; //도로명 주소
    public String tel = "";
    public String emogtel = "";
    public double lat = 0; //위도
    public double lon = 0; //경도
    public String emogsorc = "";
    /**
     * Yn fields hold "Y" or "N" strings, defaulting to "N".
     */
    public String operationYn = "N"; //현재 운영중인지 아닌지 유무.
    public String operationMsg = ""; //지금 운영중이 아닐때, 어떤 이유로 인하여 운영이 되지 않는지 메세지
    public String holidayYn = "N";//공휴일 운영유무
    public String holidayMsg = "";
    public String emogeryn = "N"; //응급실 운영중?
    public String emogerMsg = "";
    public String emogpryn = "N"; // 소아 전문 응급실 여부
    public String emogprMsg = "";
    public String nightcareyn = "N";//야간 진료여부
    public String nightcareMsg = "";
    public String opnBigo = "";
    /**
     * Day hours default to "-" so an unset day still shows a placeholder.
     */
    public String monDay = "-";
    public String tuesDay = "-";
    public String wednesDay = "-";
    public String thursDay = "-";
    public String friDay = "-";
    public String saturDay = "-";
    public String sunDay = "-";
    public String holiDay = "-";
    public String emogplnp = "N";
    public String bscddesc = ""; //응급의료기관 종류
    public String isNight = "N"; //야간여부
    /**
     * Five Y/N flags, all "N" by default.
     */
    public String[] sundayWork = {"N","N","N","N","N"};
    public String liststr = ""; // 지도 리스트상에서 사용 할 정보를 가진 문자열

    public String emogtag = "";//태그정보
    public int emoglike = 0; //좋아요/싫어요 정보
    public String emoggdyn = "N"; //즐겨찾기

    public String subTitle = "";
    public String istMthTyp = "";
    public String mngOrgNam = "";
    public String istEtc = "";
    public String aedState = "";

    /**
     * Both arrays have 14 slots that start as null, unlike the other fields, which default to
     * empty strings.
     */
    public String[] emcDay = new String[14];
    public String[] emcTme = new String[14];
    public String emcEtc = "";
    public int bookmark = 0;
}
