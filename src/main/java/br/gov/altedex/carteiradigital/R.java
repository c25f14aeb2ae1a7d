package br.gov.altedex.carteiradigital;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int bootsplash_background = 2131099693;
    public static int iconBackground = 2131099828;
  }

  public static final class drawable {
    private drawable() {}

    public static int bootsplash_logo = 2131231655;
    public static int jalvolia_your_app_logo = 2131231785;
    public static int ic_launcher_notification = 2131231804;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231880;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231881;
    public static int node_modules_storybook_addonondevicecontrols_dist_components_colorpicker_resources_colorcircle = 2131231882;
    public static int node_modules_storybook_addonondevicecontrols_dist_components_colorpicker_resources_hsv_triangle_mask = 2131231883;
    public static int rn_edit_text_material = 2131231925;
    public static int src_assets_bannercursosqualificacao = 2131231934;
    public static int src_assets_bootsplash_logo = 2131231935;
    public static int src_assets_icocamera = 2131231936;
    public static int src_assets_iconarrowup = 2131231937;
    public static int src_assets_illustrations_agendarentrevista = 2131231938;
    public static int src_assets_illustrations_biometria = 2131231939;
    public static int src_assets_illustrations_cagedavatarman = 2131231940;
    public static int src_assets_illustrations_cagedavatarwoman = 2131231941;
    public static int src_assets_illustrations_cagedillustration = 2131231942;
    public static int src_assets_illustrations_calendarioconsignadobase1 = 2131231943;
    public static int src_assets_illustrations_calendarioconsignadobase2 = 2131231944;
    public static int src_assets_illustrations_caminhao = 2131231945;
    public static int src_assets_illustrations_caminho32925 = 2131231946;
    public static int src_assets_illustrations_caminho32927 = 2131231947;
    public static int src_assets_illustrations_caminho_32537 = 2131231948;
    public static int src_assets_illustrations_caminho_32538 = 2131231949;
    public static int src_assets_illustrations_cancelarentrevista = 2131231950;
    public static int src_assets_illustrations_confirmarocupacaopreselecao = 2131231951;
    public static int src_assets_illustrations_crash = 2131231952;
    public static int src_assets_illustrations_expiredbiometry = 2131231953;
    public static int src_assets_illustrations_expiredlogin = 2131231954;
    public static int src_assets_illustrations_grupo18849 = 2131231955;
    public static int src_assets_illustrations_grupo24551 = 2131231956;
    public static int src_assets_illustrations_grupo_19559 = 2131231957;
    public static int src_assets_illustrations_grupo_19602 = 2131231958;
    public static int src_assets_illustrations_grupo_19678 = 2131231959;
    public static int src_assets_illustrations_grupo_19684 = 2131231960;
    public static int src_assets_illustrations_grupo_19775 = 2131231961;
    public static int src_assets_illustrations_grupo_19921 = 2131231962;
    public static int src_assets_illustrations_grupo_20011 = 2131231963;
    public static int src_assets_illustrations_grupo_20074 = 2131231964;
    public static int src_assets_illustrations_grupo_20113 = 2131231965;
    public static int src_assets_illustrations_grupo_20133 = 2131231966;
    public static int src_assets_illustrations_grupo_20134 = 2131231967;
    public static int src_assets_illustrations_grupo_20399 = 2131231968;
    public static int src_assets_illustrations_grupo_20400 = 2131231969;
    public static int src_assets_illustrations_grupo_21985 = 2131231970;
    public static int src_assets_illustrations_grupo_22263 = 2131231971;
    public static int src_assets_illustrations_grupo_22330 = 2131231972;
    public static int src_assets_illustrations_grupo_22330_direita = 2131231973;
    public static int src_assets_illustrations_grupo_22757 = 2131231974;
    public static int src_assets_illustrations_grupo_22794 = 2131231975;
    public static int src_assets_illustrations_grupo_22794_large = 2131231976;
    public static int src_assets_illustrations_grupo_23078 = 2131231977;
    public static int src_assets_illustrations_grupo_23783 = 2131231978;
    public static int src_assets_illustrations_grupo_23917 = 2131231979;
    public static int src_assets_illustrations_grupo_23919 = 2131231980;
    public static int src_assets_illustrations_grupo_23920 = 2131231981;
    public static int src_assets_illustrations_grupo_23928 = 2131231982;
    public static int src_assets_illustrations_grupo_24184 = 2131231983;
    public static int src_assets_illustrations_ilustraauxfin01 = 2131231984;
    public static int src_assets_illustrations_ilustraauxfin02 = 2131231985;
    public static int src_assets_illustrations_ilustraauxfin03 = 2131231986;
    public static int src_assets_illustrations_ilustraauxfin04 = 2131231987;
    public static int src_assets_illustrations_ilustraauxfin05 = 2131231988;
    public static int src_assets_illustrations_ilustraauxfin06 = 2131231989;
    public static int src_assets_illustrations_ilustraauxfin062 = 2131231990;
    public static int src_assets_illustrations_ilustraauxfin09 = 2131231991;
    public static int src_assets_illustrations_ilustraauxfin10 = 2131231992;
    public static int src_assets_illustrations_ilustraauxfin11 = 2131231993;
    public static int src_assets_illustrations_ilustraauxpescador = 2131231994;
    public static int src_assets_illustrations_ilustraauxpescadorattention = 2131231995;
    public static int src_assets_illustrations_ilustraauxpescadorsuccess = 2131231996;
    public static int src_assets_illustrations_ilustraauxpescadorwarning = 2131231997;
    public static int src_assets_illustrations_ilustracaoadicionartelefone = 2131231998;
    public static int src_assets_illustrations_ilustracaoagendeentrevista = 2131231999;
    public static int src_assets_illustrations_ilustracaoanaliseoportunidade = 2131232000;
    public static int src_assets_illustrations_ilustracaoaprovacaopreselecao = 2131232001;
    public static int src_assets_illustrations_ilustracaocomparecapostosine = 2131232002;
    public static int src_assets_illustrations_ilustracaocompartilhamento = 2131232003;
    public static int src_assets_illustrations_ilustracaocompartilhamentoportabilidade = 2131232004;
    public static int src_assets_illustrations_ilustracaocurriculonaoselecionado = 2131232005;
    public static int src_assets_illustrations_ilustracaoentrevistaagendada = 2131232006;
    public static int src_assets_illustrations_ilustracaoentrevistaagendada2 = 2131232007;
    public static int src_assets_illustrations_ilustracaoentrevistaremota = 2131232008;
    public static int src_assets_illustrations_ilustracaoinformeresultado = 2131232009;
    public static int src_assets_illustrations_ilustracaomap = 2131232010;
    public static int src_assets_illustrations_ilustracaonovamensagem = 2131232011;
    public static int src_assets_illustrations_ilustracaoposicaorosto = 2131232012;
    public static int src_assets_illustrations_ilustracaorecfacial = 2131232013;
    public static int src_assets_illustrations_ilustracaorecfacialerror = 2131232014;
    public static int src_assets_illustrations_ilustracaorecfacialnaoencontrado = 2131232015;
    public static int src_assets_illustrations_ilustracaorecfacialsuccess = 2131232016;
    public static int src_assets_illustrations_ilustracaorostocentralizado = 2131232017;
    public static int src_assets_illustrations_ilustracaovagacancelada = 2131232018;
    public static int src_assets_illustrations_ilustraidentificapoiofinancrs = 2131232019;
    public static int src_assets_illustrations_ilustrsddomestico = 2131232020;
    public static int src_assets_illustrations_ilustrsdformal = 2131232021;
    public static int src_assets_illustrations_incomereport = 2131232022;
    public static int src_assets_illustrations_informarresultado = 2131232023;
    public static int src_assets_illustrations_maletacalculadora = 2131232024;
    public static int src_assets_illustrations_margemconsignavel = 2131232025;
    public static int src_assets_illustrations_megafonepesquisaexterna = 2131232026;
    public static int src_assets_illustrations_notfound = 2131232027;
    public static int src_assets_illustrations_photoerror = 2131232028;
    public static int src_assets_illustrations_predio = 2131232029;
    public static int src_assets_illustrations_print = 2131232030;
    public static int src_assets_illustrations_rejeitaroportunidade = 2131232031;
    public static int src_assets_illustrations_resultadotrabalhador = 2131232032;
    public static int src_assets_illustrations_storybookicon = 2131232033;
    public static int src_assets_illustrations_taxi = 2131232034;
    public static int src_assets_illustrations_trabalhadoraampulheta = 2131232035;
    public static int src_assets_illustrations_trabalhadoraerro = 2131232036;
    public static int src_assets_illustrations_trabalhadorcomnotebook = 2131232037;
    public static int src_assets_illustrations_undermaintenance = 2131232038;
    public static int src_assets_illustrations_vagaencerrada = 2131232039;
    public static int src_assets_illustrations_warnconsignado = 2131232040;
    public static int src_assets_illustrations_warning = 2131232041;
    public static int src_assets_infotipocontrato = 2131232042;
    public static int src_assets_logo_fgts_f = 2131232043;
    public static int src_assets_logoministerio = 2131232044;
    public static int src_assets_onboarding01 = 2131232045;
    public static int src_assets_onboarding02 = 2131232046;
    public static int src_assets_onboarding03 = 2131232047;
    public static int src_assets_pdficon = 2131232048;
    public static int src_assets_pdficonprimary = 2131232049;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131361862;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623937;
    public static int ic_launcher_adaptive_back = 2131623938;
    public static int ic_launcher_adaptive_fore = 2131623939;
    public static int ic_launcher_background = 2131623940;
    public static int ic_launcher_foreground = 2131623941;
    public static int ic_launcher_monochrome = 2131623942;
    public static int ic_launcher_round = 2131623943;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131755011;
  }

  public static final class string {
    private string() {}

    public static int AMBIENTE = 2131820544;
    public static int APP_ANDROID_PLAY_STORE_URL = 2131820545;
    public static int APP_DYNAMICS_COLLECTOR = 2131820546;
    public static int APP_DYNAMICS_ENABLED = 2131820547;
    public static int APP_DYNAMICS_KEY = 2131820548;
    public static int APP_DYNAMICS_LOG = 2131820549;
    public static int APP_IOS_STORE_URL = 2131820550;
    public static int APP_POLITICA_PRIVACIDADE_URL = 2131820551;
    public static int APP_STORE_ID = 2131820552;
    public static int FGTS_ANDROID_APP_STORE_BUNDLE_ID = 2131820553;
    public static int FGTS_IOS_APP_STORE_ID = 2131820554;
    public static int GOV_BR_ANDROID_APP_STORE_BUNDLE_ID = 2131820665;
    public static int GOV_BR_IOS_APP_STORE_ID = 2131820666;
    public static int HELP_BENEFICIO_CAMINHONEIRO_TAC = 2131820667;
    public static int HELP_BENEFICIO_TAXISTA = 2131820668;
    public static int KBA_RETURN_URI = 2131820669;
    public static int KBA_URI = 2131820670;
    public static int MATOMO_ENABLED = 2131820671;
    public static int MATOMO_SITE_ID = 2131820672;
    public static int MATOMO_URL = 2131820673;
    public static int MATOMO_VERSION = 2131820674;
    public static int MEU_INSS_ANDROID_APP_STORE_BUNDLE_ID = 2131820675;
    public static int MEU_INSS_IOS_APP_STORE_ID = 2131820676;
    public static int NEWDOO_ECTPS_PATH = 2131820677;
    public static int NEWDOO_URL_API = 2131820678;
    public static int OAUTH_ALLOW_INSECURE_HTTP_REQUESTS = 2131820679;
    public static int OAUTH_CLIENT_ID = 2131820680;
    public static int OAUTH_ISSUER = 2131820681;
    public static int OAUTH_LOGIN_REDIRECT_URI = 2131820682;
    public static int OAUTH_LOGOUT_REDIRECT_URI = 2131820683;
    public static int OAUTH_SCOPES = 2131820684;
    public static int OAUTH_SERVICE_AUTHORIZATION_ENDPOINT = 2131820685;
    public static int OAUTH_SERVICE_END_SESSION_ENDPOINT = 2131820686;
    public static int OAUTH_SERVICE_TOKEN_ENDPOINT = 2131820687;
    public static int OAUTH_USE_NONCE = 2131820688;
    public static int OAUTH_USE_OIDC_DISCOVERY = 2131820689;
    public static int OAUTH_USE_PKCE = 2131820690;
    public static int ORACLE_INFINITY_ENABLED = 2131820691;
    public static int ORACLE_INFINITY_MODO_DEBUG = 2131820692;
    public static int ORACLE_INFINITY_TAG_ID = 2131820693;
    public static int REACT_QUERY_MEMORY_CACHE_GC_TIME_MINUTES = 2131820694;
    public static int REACT_QUERY_MEMORY_CACHE_STALE_TIME_MINUTES = 2131820695;
    public static int REACT_QUERY_PERSIST_CACHE_BUSTER = 2131820696;
    public static int REACT_QUERY_PERSIST_CACHE_ENABLED = 2131820697;
    public static int REACT_QUERY_PERSIST_CACHE_MAX_AGE_MINUTES = 2131820698;
    public static int REACT_QUERY_PERSIST_CACHE_STALE_TIME_MINUTES = 2131820699;
    public static int REMOTE_CONFIG_TIMETOUT = 2131820700;
    public static int REQUEST_TIMEOUT = 2131820701;
    public static int STORYBOOK_ENABLED = 2131820702;
    public static int app_name = 2131820733;
    public static int build_config_package = 2131820740;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131820789;
    public static int default_web_client_id = 2131820814;
    public static int firebase_database_url = 2131820831;
    public static int gcm_defaultSenderId = 2131820832;
    public static int google_api_key = 2131820836;
    public static int google_app_id = 2131820837;
    public static int google_crash_reporting_api_key = 2131820838;
    public static int google_storage_bucket = 2131820839;
    public static int project_id = 2131820987;
    public static int react_native_dev_server_ip = 2131820989;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131886093;
    public static int BootTheme = 2131886375;
  }
}
