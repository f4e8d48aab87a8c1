-- Sample data of the services: uncertainty components, similarity data, users, files.
-- Runs after 01_theme.sql, whose keys it uses. Oracle-style DDL; runs on H2 in Oracle mode.
-- Statements end with ';' at the end of a line.

-- The Total entries of the uncertainty type set and region set dictionaries (UncertaintyTypeSet.TOTAL, UncertaintyRegionSet.TOTAL)
INSERT INTO dic_elements (element_id, dic_id, code, label) VALUES (900, 4, 'TOTAL', 'Total');
INSERT INTO dic_elements (element_id, dic_id, code, label) VALUES (901, 5, 'TOTAL', 'Total');

-- Uncertainty components of the cases' measured values, in pcm of k-eff; region set Total only for a case's one overall uncertainty
CREATE TABLE case_uncertainties (
  case_id       NUMBER(10)    NOT NULL REFERENCES cases (case_id),
  uncert_no     NUMBER(4)     NOT NULL,
  type_set_id   NUMBER(10)    NOT NULL REFERENCES dic_elements (element_id),
  region_set_id NUMBER(10)    NOT NULL REFERENCES dic_elements (element_id),
  description   VARCHAR2(200) NOT NULL,
  pcm_neg       NUMBER(8,1)   NOT NULL,
  pcm_pos       NUMBER(8,1)   NOT NULL,
  PRIMARY KEY (case_id, uncert_no)
);

INSERT INTO case_uncertainties VALUES (1, 1, 401, 501, 'Fuel enrichment', 97.5, 132.7);
INSERT INTO case_uncertainties VALUES (1, 2, 401, 501, 'Fuel density', 45.0, 53.2);
INSERT INTO case_uncertainties VALUES (1, 3, 402, 502, 'Lattice pitch', 41.2, 46.0);
INSERT INTO case_uncertainties VALUES (1, 4, 402, 502, 'Cladding dimensions', 119.7, 149.8);
INSERT INTO case_uncertainties VALUES (1, 5, 401, 501, 'Reflector water height', 139.6, 148.2);
INSERT INTO case_uncertainties VALUES (2, 1, 401, 501, 'Fuel enrichment', 83.5, 107.4);
INSERT INTO case_uncertainties VALUES (2, 2, 401, 501, 'Fuel density', 163.4, 222.1);
INSERT INTO case_uncertainties VALUES (2, 3, 402, 502, 'Lattice pitch', 41.4, 45.0);
INSERT INTO case_uncertainties VALUES (2, 4, 402, 502, 'Cladding dimensions', 56.8, 73.2);
INSERT INTO case_uncertainties VALUES (2, 5, 401, 501, 'Reflector water height', 209.3, 279.5);
INSERT INTO case_uncertainties VALUES (3, 1, 401, 501, 'Fuel enrichment', 177.1, 224.7);
INSERT INTO case_uncertainties VALUES (3, 2, 401, 501, 'Fuel density', 38.1, 48.9);
INSERT INTO case_uncertainties VALUES (3, 3, 402, 502, 'Lattice pitch', 189.2, 227.1);
INSERT INTO case_uncertainties VALUES (3, 4, 402, 502, 'Cladding dimensions', 167.5, 199.4);
INSERT INTO case_uncertainties VALUES (3, 5, 401, 501, 'Reflector water height', 229.8, 256.4);
INSERT INTO case_uncertainties VALUES (4, 1, 401, 501, 'Fuel enrichment', 167.5, 217.5);
INSERT INTO case_uncertainties VALUES (4, 2, 401, 501, 'Fuel density', 194.6, 271.4);
INSERT INTO case_uncertainties VALUES (4, 3, 402, 502, 'Lattice pitch', 54.7, 71.2);
INSERT INTO case_uncertainties VALUES (4, 4, 402, 502, 'Cladding dimensions', 63.8, 71.6);
INSERT INTO case_uncertainties VALUES (4, 5, 401, 501, 'Reflector water height', 200.5, 234.5);
INSERT INTO case_uncertainties VALUES (5, 1, 401, 501, 'Fuel enrichment', 229.8, 303.4);
INSERT INTO case_uncertainties VALUES (5, 2, 401, 501, 'Fuel density', 174.5, 207.9);
INSERT INTO case_uncertainties VALUES (5, 3, 402, 502, 'Lattice pitch', 254.0, 281.1);
INSERT INTO case_uncertainties VALUES (5, 4, 402, 502, 'Cladding dimensions', 170.0, 238.7);
INSERT INTO case_uncertainties VALUES (5, 5, 401, 501, 'Reflector water height', 204.4, 238.4);
INSERT INTO case_uncertainties VALUES (6, 1, 401, 501, 'Uranium mass', 93.7, 121.1);
INSERT INTO case_uncertainties VALUES (6, 2, 401, 501, 'Sphere radius', 32.2, 37.3);
INSERT INTO case_uncertainties VALUES (6, 3, 402, 502, 'Impurities', 50.0, 71.1);
INSERT INTO case_uncertainties VALUES (6, 4, 402, 502, 'Reflector density', 55.2, 70.0);
INSERT INTO case_uncertainties VALUES (7, 1, 401, 501, 'Uranium mass', 216.5, 289.1);
INSERT INTO case_uncertainties VALUES (7, 2, 401, 501, 'Sphere radius', 174.2, 207.6);
INSERT INTO case_uncertainties VALUES (7, 3, 402, 502, 'Impurities', 225.3, 285.1);
INSERT INTO case_uncertainties VALUES (7, 4, 402, 502, 'Reflector density', 123.9, 151.2);
INSERT INTO case_uncertainties VALUES (8, 1, 401, 501, 'Uranium mass', 59.1, 74.0);
INSERT INTO case_uncertainties VALUES (8, 2, 401, 501, 'Sphere radius', 83.4, 104.0);
INSERT INTO case_uncertainties VALUES (8, 3, 402, 502, 'Impurities', 80.8, 109.4);
INSERT INTO case_uncertainties VALUES (8, 4, 402, 502, 'Reflector density', 118.4, 154.4);
INSERT INTO case_uncertainties VALUES (9, 1, 401, 501, 'Uranium mass', 195.5, 243.2);
INSERT INTO case_uncertainties VALUES (9, 2, 401, 501, 'Sphere radius', 172.4, 250.8);
INSERT INTO case_uncertainties VALUES (9, 3, 402, 502, 'Impurities', 234.6, 279.0);
INSERT INTO case_uncertainties VALUES (9, 4, 402, 502, 'Reflector density', 119.6, 138.8);
INSERT INTO case_uncertainties VALUES (10, 1, 401, 501, 'Uranium mass', 163.5, 204.0);
INSERT INTO case_uncertainties VALUES (10, 2, 401, 501, 'Sphere radius', 71.9, 92.2);
INSERT INTO case_uncertainties VALUES (10, 3, 402, 502, 'Impurities', 35.4, 45.5);
INSERT INTO case_uncertainties VALUES (10, 4, 402, 502, 'Reflector density', 50.1, 57.7);
INSERT INTO case_uncertainties VALUES (11, 1, 401, 501, 'Solution density', 245.5, 274.0);
INSERT INTO case_uncertainties VALUES (11, 2, 401, 501, 'Fissile concentration', 85.3, 105.3);
INSERT INTO case_uncertainties VALUES (11, 3, 402, 502, 'Tank wall thickness', 61.3, 75.7);
INSERT INTO case_uncertainties VALUES (11, 4, 401, 501, 'Temperature', 139.7, 158.5);
INSERT INTO case_uncertainties VALUES (12, 1, 401, 501, 'Solution density', 50.0, 60.6);
INSERT INTO case_uncertainties VALUES (12, 2, 401, 501, 'Fissile concentration', 211.2, 255.0);
INSERT INTO case_uncertainties VALUES (12, 3, 402, 502, 'Tank wall thickness', 259.7, 295.2);
INSERT INTO case_uncertainties VALUES (12, 4, 401, 501, 'Temperature', 142.3, 195.3);
INSERT INTO case_uncertainties VALUES (13, 1, 401, 501, 'Solution density', 286.2, 335.2);
INSERT INTO case_uncertainties VALUES (13, 2, 401, 501, 'Fissile concentration', 87.8, 103.9);
INSERT INTO case_uncertainties VALUES (13, 3, 402, 502, 'Tank wall thickness', 216.1, 275.6);
INSERT INTO case_uncertainties VALUES (13, 4, 401, 501, 'Temperature', 100.5, 138.3);
INSERT INTO case_uncertainties VALUES (14, 1, 401, 501, 'Solution density', 287.2, 343.6);
INSERT INTO case_uncertainties VALUES (14, 2, 401, 501, 'Fissile concentration', 237.9, 262.3);
INSERT INTO case_uncertainties VALUES (14, 3, 402, 502, 'Tank wall thickness', 147.9, 170.7);
INSERT INTO case_uncertainties VALUES (14, 4, 401, 501, 'Temperature', 32.1, 39.5);
INSERT INTO case_uncertainties VALUES (15, 1, 401, 501, 'Solution density', 215.1, 236.4);
INSERT INTO case_uncertainties VALUES (15, 2, 401, 501, 'Fissile concentration', 282.3, 337.0);
INSERT INTO case_uncertainties VALUES (15, 3, 402, 502, 'Tank wall thickness', 108.4, 134.3);
INSERT INTO case_uncertainties VALUES (15, 4, 401, 501, 'Temperature', 69.9, 93.5);
INSERT INTO case_uncertainties VALUES (16, 1, 401, 501, 'Solution density', 264.4, 299.3);
INSERT INTO case_uncertainties VALUES (16, 2, 401, 501, 'Fissile concentration', 198.0, 209.8);
INSERT INTO case_uncertainties VALUES (16, 3, 402, 502, 'Tank wall thickness', 204.6, 241.0);
INSERT INTO case_uncertainties VALUES (16, 4, 401, 501, 'Temperature', 208.3, 240.8);
INSERT INTO case_uncertainties VALUES (17, 1, 401, 501, 'Solution density', 210.6, 282.0);
INSERT INTO case_uncertainties VALUES (17, 2, 401, 501, 'Fissile concentration', 257.0, 315.8);
INSERT INTO case_uncertainties VALUES (17, 3, 402, 502, 'Tank wall thickness', 269.9, 295.3);
INSERT INTO case_uncertainties VALUES (17, 4, 401, 501, 'Temperature', 53.4, 75.9);
INSERT INTO case_uncertainties VALUES (18, 1, 401, 501, 'Solution density', 205.4, 288.7);
INSERT INTO case_uncertainties VALUES (18, 2, 401, 501, 'Fissile concentration', 274.5, 315.3);
INSERT INTO case_uncertainties VALUES (18, 3, 402, 502, 'Tank wall thickness', 147.2, 178.6);
INSERT INTO case_uncertainties VALUES (18, 4, 401, 501, 'Temperature', 271.7, 322.9);
INSERT INTO case_uncertainties VALUES (19, 1, 401, 501, 'Solution density', 250.1, 331.3);
INSERT INTO case_uncertainties VALUES (19, 2, 401, 501, 'Fissile concentration', 213.1, 265.8);
INSERT INTO case_uncertainties VALUES (19, 3, 402, 502, 'Tank wall thickness', 92.5, 121.9);
INSERT INTO case_uncertainties VALUES (19, 4, 401, 501, 'Temperature', 88.4, 102.7);
INSERT INTO case_uncertainties VALUES (20, 1, 401, 501, 'Solution density', 240.1, 301.0);
INSERT INTO case_uncertainties VALUES (20, 2, 401, 501, 'Fissile concentration', 183.9, 203.3);
INSERT INTO case_uncertainties VALUES (20, 3, 402, 502, 'Tank wall thickness', 250.1, 307.3);
INSERT INTO case_uncertainties VALUES (20, 4, 401, 501, 'Temperature', 137.7, 186.4);
INSERT INTO case_uncertainties VALUES (21, 1, 401, 501, 'Fuel plutonium content', 63.6, 92.1);
INSERT INTO case_uncertainties VALUES (21, 2, 401, 501, 'Fuel density', 68.5, 87.6);
INSERT INTO case_uncertainties VALUES (21, 3, 402, 502, 'Lattice pitch', 156.0, 198.9);
INSERT INTO case_uncertainties VALUES (21, 4, 402, 502, 'Cladding dimensions', 172.2, 183.8);
INSERT INTO case_uncertainties VALUES (22, 1, 401, 501, 'Fuel plutonium content', 154.0, 191.3);
INSERT INTO case_uncertainties VALUES (22, 2, 401, 501, 'Fuel density', 215.0, 265.3);
INSERT INTO case_uncertainties VALUES (22, 3, 402, 502, 'Lattice pitch', 231.1, 256.0);
INSERT INTO case_uncertainties VALUES (22, 4, 402, 502, 'Cladding dimensions', 176.1, 215.4);
INSERT INTO case_uncertainties VALUES (23, 1, 401, 501, 'Fuel plutonium content', 193.3, 240.2);
INSERT INTO case_uncertainties VALUES (23, 2, 401, 501, 'Fuel density', 157.2, 181.3);
INSERT INTO case_uncertainties VALUES (23, 3, 402, 502, 'Lattice pitch', 263.6, 280.5);
INSERT INTO case_uncertainties VALUES (23, 4, 402, 502, 'Cladding dimensions', 179.0, 211.5);
INSERT INTO case_uncertainties VALUES (24, 1, 401, 501, 'Fuel plutonium content', 55.3, 73.0);
INSERT INTO case_uncertainties VALUES (24, 2, 401, 501, 'Fuel density', 42.1, 50.3);
INSERT INTO case_uncertainties VALUES (24, 3, 402, 502, 'Lattice pitch', 201.7, 248.6);
INSERT INTO case_uncertainties VALUES (24, 4, 402, 502, 'Cladding dimensions', 67.6, 81.2);
INSERT INTO case_uncertainties VALUES (25, 1, 401, 501, 'Fuel plutonium content', 67.0, 81.9);
INSERT INTO case_uncertainties VALUES (25, 2, 401, 501, 'Fuel density', 88.4, 96.4);
INSERT INTO case_uncertainties VALUES (25, 3, 402, 502, 'Lattice pitch', 161.2, 188.5);
INSERT INTO case_uncertainties VALUES (25, 4, 402, 502, 'Cladding dimensions', 65.2, 81.2);
INSERT INTO case_uncertainties VALUES (26, 1, 401, 901, 'Overall experimental uncertainty', 211.2, 267.8);
INSERT INTO case_uncertainties VALUES (27, 1, 401, 901, 'Overall experimental uncertainty', 294.7, 407.3);
INSERT INTO case_uncertainties VALUES (28, 1, 401, 901, 'Overall experimental uncertainty', 226.7, 300.8);
INSERT INTO case_uncertainties VALUES (29, 1, 401, 901, 'Overall experimental uncertainty', 304.3, 341.5);

-- Similarity data: fraction of fissions per energy group of the cases (some cases have none)
CREATE TABLE case_spectra (
  case_id     NUMBER(10)   NOT NULL REFERENCES cases (case_id),
  group_no    NUMBER(2)    NOT NULL,
  group_label VARCHAR2(40) NOT NULL,
  fraction    NUMBER(6,4)  NOT NULL,
  PRIMARY KEY (case_id, group_no)
);

INSERT INTO case_spectra VALUES (1, 1, 'Thermal (< 0.625 eV)', 0.8064);
INSERT INTO case_spectra VALUES (1, 2, 'Intermediate', 0.1434);
INSERT INTO case_spectra VALUES (1, 3, 'Fast (> 100 keV)', 0.0502);
INSERT INTO case_spectra VALUES (2, 1, 'Thermal (< 0.625 eV)', 0.7944);
INSERT INTO case_spectra VALUES (2, 2, 'Intermediate', 0.1571);
INSERT INTO case_spectra VALUES (2, 3, 'Fast (> 100 keV)', 0.0485);
INSERT INTO case_spectra VALUES (3, 1, 'Thermal (< 0.625 eV)', 0.8248);
INSERT INTO case_spectra VALUES (3, 2, 'Intermediate', 0.1329);
INSERT INTO case_spectra VALUES (3, 3, 'Fast (> 100 keV)', 0.0423);
INSERT INTO case_spectra VALUES (4, 1, 'Thermal (< 0.625 eV)', 0.7778);
INSERT INTO case_spectra VALUES (4, 2, 'Intermediate', 0.1677);
INSERT INTO case_spectra VALUES (4, 3, 'Fast (> 100 keV)', 0.0545);
INSERT INTO case_spectra VALUES (5, 1, 'Thermal (< 0.625 eV)', 0.7957);
INSERT INTO case_spectra VALUES (5, 2, 'Intermediate', 0.1439);
INSERT INTO case_spectra VALUES (5, 3, 'Fast (> 100 keV)', 0.0604);
INSERT INTO case_spectra VALUES (6, 1, 'Thermal (< 0.625 eV)', -0.0000);
INSERT INTO case_spectra VALUES (6, 2, 'Intermediate', 0.1184);
INSERT INTO case_spectra VALUES (6, 3, 'Fast (> 100 keV)', 0.8816);
INSERT INTO case_spectra VALUES (7, 1, 'Thermal (< 0.625 eV)', 0.0000);
INSERT INTO case_spectra VALUES (7, 2, 'Intermediate', 0.1072);
INSERT INTO case_spectra VALUES (7, 3, 'Fast (> 100 keV)', 0.8928);
INSERT INTO case_spectra VALUES (8, 1, 'Thermal (< 0.625 eV)', 0.0000);
INSERT INTO case_spectra VALUES (8, 2, 'Intermediate', 0.1078);
INSERT INTO case_spectra VALUES (8, 3, 'Fast (> 100 keV)', 0.8922);
INSERT INTO case_spectra VALUES (9, 1, 'Thermal (< 0.625 eV)', 0.0000);
INSERT INTO case_spectra VALUES (9, 2, 'Intermediate', 0.0808);
INSERT INTO case_spectra VALUES (9, 3, 'Fast (> 100 keV)', 0.9192);
INSERT INTO case_spectra VALUES (10, 1, 'Thermal (< 0.625 eV)', 0.0000);
INSERT INTO case_spectra VALUES (10, 2, 'Intermediate', 0.1111);
INSERT INTO case_spectra VALUES (10, 3, 'Fast (> 100 keV)', 0.8889);
INSERT INTO case_spectra VALUES (11, 1, 'Thermal (< 0.625 eV)', 0.7848);
INSERT INTO case_spectra VALUES (11, 2, 'Intermediate', 0.1571);
INSERT INTO case_spectra VALUES (11, 3, 'Fast (> 100 keV)', 0.0581);
INSERT INTO case_spectra VALUES (12, 1, 'Thermal (< 0.625 eV)', 0.8020);
INSERT INTO case_spectra VALUES (12, 2, 'Intermediate', 0.1437);
INSERT INTO case_spectra VALUES (12, 3, 'Fast (> 100 keV)', 0.0543);
INSERT INTO case_spectra VALUES (13, 1, 'Thermal (< 0.625 eV)', 0.8061);
INSERT INTO case_spectra VALUES (13, 2, 'Intermediate', 0.1448);
INSERT INTO case_spectra VALUES (13, 3, 'Fast (> 100 keV)', 0.0491);
INSERT INTO case_spectra VALUES (14, 1, 'Thermal (< 0.625 eV)', 0.7902);
INSERT INTO case_spectra VALUES (14, 2, 'Intermediate', 0.1559);
INSERT INTO case_spectra VALUES (14, 3, 'Fast (> 100 keV)', 0.0539);
INSERT INTO case_spectra VALUES (16, 1, 'Thermal (< 0.625 eV)', 0.7832);
INSERT INTO case_spectra VALUES (16, 2, 'Intermediate', 0.1681);
INSERT INTO case_spectra VALUES (16, 3, 'Fast (> 100 keV)', 0.0487);
INSERT INTO case_spectra VALUES (17, 1, 'Thermal (< 0.625 eV)', 0.8137);
INSERT INTO case_spectra VALUES (17, 2, 'Intermediate', 0.1378);
INSERT INTO case_spectra VALUES (17, 3, 'Fast (> 100 keV)', 0.0485);
INSERT INTO case_spectra VALUES (18, 1, 'Thermal (< 0.625 eV)', 0.7903);
INSERT INTO case_spectra VALUES (18, 2, 'Intermediate', 0.1603);
INSERT INTO case_spectra VALUES (18, 3, 'Fast (> 100 keV)', 0.0494);
INSERT INTO case_spectra VALUES (19, 1, 'Thermal (< 0.625 eV)', 0.8124);
INSERT INTO case_spectra VALUES (19, 2, 'Intermediate', 0.1446);
INSERT INTO case_spectra VALUES (19, 3, 'Fast (> 100 keV)', 0.0430);
INSERT INTO case_spectra VALUES (20, 1, 'Thermal (< 0.625 eV)', 0.7879);
INSERT INTO case_spectra VALUES (20, 2, 'Intermediate', 0.1683);
INSERT INTO case_spectra VALUES (20, 3, 'Fast (> 100 keV)', 0.0438);
INSERT INTO case_spectra VALUES (21, 1, 'Thermal (< 0.625 eV)', 0.5760);
INSERT INTO case_spectra VALUES (21, 2, 'Intermediate', 0.2809);
INSERT INTO case_spectra VALUES (21, 3, 'Fast (> 100 keV)', 0.1431);
INSERT INTO case_spectra VALUES (22, 1, 'Thermal (< 0.625 eV)', 0.5787);
INSERT INTO case_spectra VALUES (22, 2, 'Intermediate', 0.2776);
INSERT INTO case_spectra VALUES (22, 3, 'Fast (> 100 keV)', 0.1437);
INSERT INTO case_spectra VALUES (23, 1, 'Thermal (< 0.625 eV)', 0.5443);
INSERT INTO case_spectra VALUES (23, 2, 'Intermediate', 0.3218);
INSERT INTO case_spectra VALUES (23, 3, 'Fast (> 100 keV)', 0.1339);
INSERT INTO case_spectra VALUES (25, 1, 'Thermal (< 0.625 eV)', 0.5603);
INSERT INTO case_spectra VALUES (25, 2, 'Intermediate', 0.2951);
INSERT INTO case_spectra VALUES (25, 3, 'Fast (> 100 keV)', 0.1446);
INSERT INTO case_spectra VALUES (26, 1, 'Thermal (< 0.625 eV)', 0.0520);
INSERT INTO case_spectra VALUES (26, 2, 'Intermediate', 0.7159);
INSERT INTO case_spectra VALUES (26, 3, 'Fast (> 100 keV)', 0.2321);
INSERT INTO case_spectra VALUES (27, 1, 'Thermal (< 0.625 eV)', 0.0482);
INSERT INTO case_spectra VALUES (27, 2, 'Intermediate', 0.6612);
INSERT INTO case_spectra VALUES (27, 3, 'Fast (> 100 keV)', 0.2906);
INSERT INTO case_spectra VALUES (28, 1, 'Thermal (< 0.625 eV)', 0.0518);
INSERT INTO case_spectra VALUES (28, 2, 'Intermediate', 0.7035);
INSERT INTO case_spectra VALUES (28, 3, 'Fast (> 100 keV)', 0.2447);
INSERT INTO case_spectra VALUES (29, 1, 'Thermal (< 0.625 eV)', 0.0503);
INSERT INTO case_spectra VALUES (29, 2, 'Intermediate', 0.7099);
INSERT INTO case_spectra VALUES (29, 3, 'Fast (> 100 keV)', 0.2398);

-- Similarity data: k-eff sensitivities per isotope of the calculations by Monte Carlo codes
CREATE TABLE case_sensitivities (
  case_id     NUMBER(10)   NOT NULL REFERENCES cases (case_id),
  code_id     NUMBER(10)   NOT NULL REFERENCES dic_elements (element_id),
  lib_id      NUMBER(10)   NOT NULL REFERENCES dic_elements (element_id),
  isotope     VARCHAR2(20) NOT NULL REFERENCES isotopes (label),
  sensitivity NUMBER(7,4)  NOT NULL,
  PRIMARY KEY (case_id, code_id, lib_id, isotope)
);

INSERT INTO case_sensitivities VALUES (1, 112, 213, 'H1', 0.2623);
INSERT INTO case_sensitivities VALUES (1, 112, 213, 'U235', 0.3025);
INSERT INTO case_sensitivities VALUES (1, 112, 213, 'U238', -0.1323);
INSERT INTO case_sensitivities VALUES (1, 112, 213, 'B10', -0.0102);
INSERT INTO case_sensitivities VALUES (2, 110, 211, 'H1', 0.3030);
INSERT INTO case_sensitivities VALUES (2, 110, 211, 'U235', 0.3202);
INSERT INTO case_sensitivities VALUES (2, 110, 211, 'U238', -0.1289);
INSERT INTO case_sensitivities VALUES (2, 110, 211, 'B10', -0.0109);
INSERT INTO case_sensitivities VALUES (2, 112, 212, 'H1', 0.2974);
INSERT INTO case_sensitivities VALUES (2, 112, 212, 'U235', 0.3184);
INSERT INTO case_sensitivities VALUES (2, 112, 212, 'U238', -0.1296);
INSERT INTO case_sensitivities VALUES (2, 112, 212, 'B10', -0.0109);
INSERT INTO case_sensitivities VALUES (2, 112, 213, 'H1', 0.3080);
INSERT INTO case_sensitivities VALUES (2, 112, 213, 'U235', 0.3236);
INSERT INTO case_sensitivities VALUES (2, 112, 213, 'U238', -0.1348);
INSERT INTO case_sensitivities VALUES (2, 112, 213, 'B10', -0.0110);
INSERT INTO case_sensitivities VALUES (3, 110, 210, 'H1', 0.3006);
INSERT INTO case_sensitivities VALUES (3, 110, 210, 'U235', 0.3370);
INSERT INTO case_sensitivities VALUES (3, 110, 210, 'U238', -0.1387);
INSERT INTO case_sensitivities VALUES (3, 110, 210, 'B10', -0.0097);
INSERT INTO case_sensitivities VALUES (3, 112, 213, 'H1', 0.2962);
INSERT INTO case_sensitivities VALUES (3, 112, 213, 'U235', 0.3507);
INSERT INTO case_sensitivities VALUES (3, 112, 213, 'U238', -0.1339);
INSERT INTO case_sensitivities VALUES (3, 112, 213, 'B10', -0.0097);
INSERT INTO case_sensitivities VALUES (4, 112, 212, 'H1', 0.2817);
INSERT INTO case_sensitivities VALUES (4, 112, 212, 'U235', 0.3495);
INSERT INTO case_sensitivities VALUES (4, 112, 212, 'U238', -0.1502);
INSERT INTO case_sensitivities VALUES (4, 112, 212, 'B10', -0.0108);
INSERT INTO case_sensitivities VALUES (4, 110, 211, 'H1', 0.2736);
INSERT INTO case_sensitivities VALUES (4, 110, 211, 'U235', 0.3483);
INSERT INTO case_sensitivities VALUES (4, 110, 211, 'U238', -0.1491);
INSERT INTO case_sensitivities VALUES (4, 110, 211, 'B10', -0.0107);
INSERT INTO case_sensitivities VALUES (5, 112, 212, 'H1', 0.2922);
INSERT INTO case_sensitivities VALUES (5, 112, 212, 'U235', 0.3365);
INSERT INTO case_sensitivities VALUES (5, 112, 212, 'U238', -0.1397);
INSERT INTO case_sensitivities VALUES (5, 112, 212, 'B10', -0.0090);
INSERT INTO case_sensitivities VALUES (5, 112, 213, 'H1', 0.2797);
INSERT INTO case_sensitivities VALUES (5, 112, 213, 'U235', 0.3269);
INSERT INTO case_sensitivities VALUES (5, 112, 213, 'U238', -0.1416);
INSERT INTO case_sensitivities VALUES (5, 112, 213, 'B10', -0.0088);
INSERT INTO case_sensitivities VALUES (5, 110, 210, 'H1', 0.2867);
INSERT INTO case_sensitivities VALUES (5, 110, 210, 'U235', 0.3352);
INSERT INTO case_sensitivities VALUES (5, 110, 210, 'U238', -0.1419);
INSERT INTO case_sensitivities VALUES (5, 110, 210, 'B10', -0.0091);
INSERT INTO case_sensitivities VALUES (6, 112, 212, 'U235', 0.6846);
INSERT INTO case_sensitivities VALUES (6, 112, 212, 'U238', 0.0361);
INSERT INTO case_sensitivities VALUES (7, 112, 213, 'U235', 0.7160);
INSERT INTO case_sensitivities VALUES (7, 112, 213, 'U238', 0.0373);
INSERT INTO case_sensitivities VALUES (8, 110, 211, 'U235', 0.6267);
INSERT INTO case_sensitivities VALUES (8, 110, 211, 'U238', 0.0386);
INSERT INTO case_sensitivities VALUES (8, 110, 210, 'U235', 0.6209);
INSERT INTO case_sensitivities VALUES (8, 110, 210, 'U238', 0.0381);
INSERT INTO case_sensitivities VALUES (10, 110, 211, 'U235', 0.6914);
INSERT INTO case_sensitivities VALUES (10, 110, 211, 'U238', 0.0363);
INSERT INTO case_sensitivities VALUES (10, 112, 213, 'U235', 0.6559);
INSERT INTO case_sensitivities VALUES (10, 112, 213, 'U238', 0.0369);
INSERT INTO case_sensitivities VALUES (11, 112, 213, 'H1', 0.3777);
INSERT INTO case_sensitivities VALUES (11, 112, 213, 'Pu239', 0.4513);
INSERT INTO case_sensitivities VALUES (11, 112, 213, 'Pu241', 0.0305);
INSERT INTO case_sensitivities VALUES (11, 110, 210, 'H1', 0.3836);
INSERT INTO case_sensitivities VALUES (11, 110, 210, 'Pu239', 0.4718);
INSERT INTO case_sensitivities VALUES (11, 110, 210, 'Pu241', 0.0290);
INSERT INTO case_sensitivities VALUES (12, 110, 211, 'H1', 0.3877);
INSERT INTO case_sensitivities VALUES (12, 110, 211, 'Pu239', 0.4140);
INSERT INTO case_sensitivities VALUES (12, 110, 211, 'Pu241', 0.0331);
INSERT INTO case_sensitivities VALUES (13, 112, 212, 'H1', 0.3588);
INSERT INTO case_sensitivities VALUES (13, 112, 212, 'Pu239', 0.3790);
INSERT INTO case_sensitivities VALUES (13, 112, 212, 'Pu241', 0.0267);
INSERT INTO case_sensitivities VALUES (13, 110, 211, 'H1', 0.3663);
INSERT INTO case_sensitivities VALUES (13, 110, 211, 'Pu239', 0.3687);
INSERT INTO case_sensitivities VALUES (13, 110, 211, 'Pu241', 0.0274);
INSERT INTO case_sensitivities VALUES (14, 112, 212, 'H1', 0.3893);
INSERT INTO case_sensitivities VALUES (14, 112, 212, 'Pu239', 0.3974);
INSERT INTO case_sensitivities VALUES (14, 112, 212, 'Pu241', 0.0321);
INSERT INTO case_sensitivities VALUES (14, 110, 210, 'H1', 0.3865);
INSERT INTO case_sensitivities VALUES (14, 110, 210, 'Pu239', 0.3848);
INSERT INTO case_sensitivities VALUES (14, 110, 210, 'Pu241', 0.0324);
INSERT INTO case_sensitivities VALUES (14, 112, 213, 'H1', 0.3921);
INSERT INTO case_sensitivities VALUES (14, 112, 213, 'Pu239', 0.3831);
INSERT INTO case_sensitivities VALUES (14, 112, 213, 'Pu241', 0.0334);
INSERT INTO case_sensitivities VALUES (16, 110, 210, 'H1', 0.3232);
INSERT INTO case_sensitivities VALUES (16, 110, 210, 'U233', 0.4396);
INSERT INTO case_sensitivities VALUES (16, 112, 212, 'H1', 0.3304);
INSERT INTO case_sensitivities VALUES (16, 112, 212, 'U233', 0.4564);
INSERT INTO case_sensitivities VALUES (17, 112, 212, 'H1', 0.3581);
INSERT INTO case_sensitivities VALUES (17, 112, 212, 'U233', 0.5104);
INSERT INTO case_sensitivities VALUES (18, 110, 211, 'H1', 0.3599);
INSERT INTO case_sensitivities VALUES (18, 110, 211, 'U233', 0.4264);
INSERT INTO case_sensitivities VALUES (18, 112, 213, 'H1', 0.3504);
INSERT INTO case_sensitivities VALUES (18, 112, 213, 'U233', 0.4161);
INSERT INTO case_sensitivities VALUES (19, 112, 212, 'H1', 0.3684);
INSERT INTO case_sensitivities VALUES (19, 112, 212, 'U233', 0.4309);
INSERT INTO case_sensitivities VALUES (19, 112, 213, 'H1', 0.3796);
INSERT INTO case_sensitivities VALUES (19, 112, 213, 'U233', 0.4287);
INSERT INTO case_sensitivities VALUES (19, 110, 211, 'H1', 0.3703);
INSERT INTO case_sensitivities VALUES (19, 110, 211, 'U233', 0.4322);
INSERT INTO case_sensitivities VALUES (20, 112, 212, 'H1', 0.3118);
INSERT INTO case_sensitivities VALUES (20, 112, 212, 'U233', 0.4489);
INSERT INTO case_sensitivities VALUES (20, 110, 211, 'H1', 0.3251);
INSERT INTO case_sensitivities VALUES (20, 110, 211, 'U233', 0.4512);
INSERT INTO case_sensitivities VALUES (20, 110, 210, 'H1', 0.3115);
INSERT INTO case_sensitivities VALUES (20, 110, 210, 'U233', 0.4274);
INSERT INTO case_sensitivities VALUES (21, 112, 212, 'H1', 0.2180);
INSERT INTO case_sensitivities VALUES (21, 112, 212, 'U235', 0.0746);
INSERT INTO case_sensitivities VALUES (21, 112, 212, 'U238', -0.1509);
INSERT INTO case_sensitivities VALUES (21, 112, 212, 'Pu239', 0.2556);
INSERT INTO case_sensitivities VALUES (21, 112, 212, 'Pu241', 0.0203);
INSERT INTO case_sensitivities VALUES (22, 110, 211, 'H1', 0.2098);
INSERT INTO case_sensitivities VALUES (22, 110, 211, 'U235', 0.0774);
INSERT INTO case_sensitivities VALUES (22, 110, 211, 'U238', -0.1471);
INSERT INTO case_sensitivities VALUES (22, 110, 211, 'Pu239', 0.2636);
INSERT INTO case_sensitivities VALUES (22, 110, 211, 'Pu241', 0.0215);
INSERT INTO case_sensitivities VALUES (23, 110, 211, 'H1', 0.2143);
INSERT INTO case_sensitivities VALUES (23, 110, 211, 'U235', 0.0777);
INSERT INTO case_sensitivities VALUES (23, 110, 211, 'U238', -0.1523);
INSERT INTO case_sensitivities VALUES (23, 110, 211, 'Pu239', 0.2596);
INSERT INTO case_sensitivities VALUES (23, 110, 211, 'Pu241', 0.0221);
INSERT INTO case_sensitivities VALUES (23, 110, 210, 'H1', 0.2153);
INSERT INTO case_sensitivities VALUES (23, 110, 210, 'U235', 0.0775);
INSERT INTO case_sensitivities VALUES (23, 110, 210, 'U238', -0.1601);
INSERT INTO case_sensitivities VALUES (23, 110, 210, 'Pu239', 0.2746);
INSERT INTO case_sensitivities VALUES (23, 110, 210, 'Pu241', 0.0215);
INSERT INTO case_sensitivities VALUES (24, 112, 213, 'H1', 0.2055);
INSERT INTO case_sensitivities VALUES (24, 112, 213, 'U235', 0.0751);
INSERT INTO case_sensitivities VALUES (24, 112, 213, 'U238', -0.1633);
INSERT INTO case_sensitivities VALUES (24, 112, 213, 'Pu239', 0.2791);
INSERT INTO case_sensitivities VALUES (24, 112, 213, 'Pu241', 0.0218);
INSERT INTO case_sensitivities VALUES (25, 112, 213, 'H1', 0.1974);
INSERT INTO case_sensitivities VALUES (25, 112, 213, 'U235', 0.0826);
INSERT INTO case_sensitivities VALUES (25, 112, 213, 'U238', -0.1492);
INSERT INTO case_sensitivities VALUES (25, 112, 213, 'Pu239', 0.2951);
INSERT INTO case_sensitivities VALUES (25, 112, 213, 'Pu241', 0.0208);
INSERT INTO case_sensitivities VALUES (26, 110, 211, 'U235', 0.4804);
INSERT INTO case_sensitivities VALUES (26, 110, 211, 'U238', -0.0276);
INSERT INTO case_sensitivities VALUES (26, 110, 210, 'U235', 0.4826);
INSERT INTO case_sensitivities VALUES (26, 110, 210, 'U238', -0.0266);
INSERT INTO case_sensitivities VALUES (27, 110, 211, 'U235', 0.5131);
INSERT INTO case_sensitivities VALUES (27, 110, 211, 'U238', -0.0300);
INSERT INTO case_sensitivities VALUES (27, 112, 213, 'U235', 0.4914);
INSERT INTO case_sensitivities VALUES (27, 112, 213, 'U238', -0.0293);
INSERT INTO case_sensitivities VALUES (28, 112, 213, 'U235', 0.5613);
INSERT INTO case_sensitivities VALUES (28, 112, 213, 'U238', -0.0303);
INSERT INTO case_sensitivities VALUES (29, 110, 210, 'U235', 0.5173);
INSERT INTO case_sensitivities VALUES (29, 110, 210, 'U238', -0.0306);
INSERT INTO case_sensitivities VALUES (29, 112, 212, 'U235', 0.5113);
INSERT INTO case_sensitivities VALUES (29, 112, 212, 'U238', -0.0302);
INSERT INTO case_sensitivities VALUES (29, 110, 211, 'U235', 0.5255);
INSERT INTO case_sensitivities VALUES (29, 110, 211, 'U238', -0.0305);

-- Users (HandbookUsersServiceImpl): role 1 reader, 2 editor, 3 admin; passwords demo/demo, admin/admin (bcrypt),
-- legacy/legacy (pbkdf2, rehashed at the first login); former is closed
CREATE TABLE hb_users (
  id         NUMBER(10)    NOT NULL PRIMARY KEY,
  active     NUMBER(1)     DEFAULT 1 NOT NULL,
  login      VARCHAR2(100) NOT NULL UNIQUE,
  password   VARCHAR2(500),
  role       NUMBER(2)     NOT NULL,
  first_name VARCHAR2(100),
  last_name  VARCHAR2(100),
  email      VARCHAR2(200) NOT NULL UNIQUE,
  locale     VARCHAR2(20)  NOT NULL,
  token      VARCHAR2(100),
  token_exp  TIMESTAMP
);
CREATE SEQUENCE hb_users_seq START WITH 100;
INSERT INTO hb_users (id, active, login, password, role, first_name, last_name, email, locale) VALUES (1, 1, 'demo', '{bcrypt}$2a$11$HW1Ax8zMV3rrZjt4uIlSN.dWZIEXLfzEBkBOn57yGpZDP4MEKti6S', 1, 'Dana', 'Demo', 'demo@handbook.example', 'en');
INSERT INTO hb_users (id, active, login, password, role, first_name, last_name, email, locale) VALUES (2, 1, 'admin', '{bcrypt}$2a$11$r.twWyTBFH0hD6LwlYtAlOoKgx5xrunNHpZRIjh09E9HmiPou4Ble', 3, 'Ada', 'Admin', 'admin@handbook.example', 'en-GB');
INSERT INTO hb_users (id, active, login, password, role, first_name, last_name, email, locale) VALUES (3, 1, 'legacy', '{pbkdf2}419d6907b19458e5d1fac2c8f217ca66bd77df2606ca05680f4493f674cb3e09d36df8dabd2b852f', 2, 'Lee', 'Legacy', 'legacy@handbook.example', 'fr');
INSERT INTO hb_users (id, active, login, password, role, first_name, last_name, email, locale) VALUES (4, 0, 'former', NULL, 1, 'Fay', 'Former', 'former@handbook.example', 'de');

-- Files (HandbookFilesServiceHistory): stored files under the store's final and temp folders, paths relative to them
CREATE TABLE hb_files_final (
  file_key    NUMBER(10)    NOT NULL PRIMARY KEY,
  file_path   VARCHAR2(400) NOT NULL,
  file_size   NUMBER(12)    NOT NULL,
  file_md5    VARCHAR2(32)  NOT NULL,
  data_size   NUMBER(12)    NOT NULL,
  data_md5    VARCHAR2(32)  NOT NULL,
  upload_date TIMESTAMP     NOT NULL
);
CREATE SEQUENCE hb_files_final_seq START WITH 100;
CREATE TABLE hb_files_temp (
  file_key    NUMBER(10)    NOT NULL PRIMARY KEY,
  file_path   VARCHAR2(400) NOT NULL,
  file_size   NUMBER(12)    NOT NULL,
  file_md5    VARCHAR2(32)  NOT NULL,
  data_size   NUMBER(12)    NOT NULL,
  data_md5    VARCHAR2(32)  NOT NULL,
  upload_date TIMESTAMP     NOT NULL
);
CREATE SEQUENCE hb_files_temp_seq START WITH 1;

-- The versions of the case pictures (case code and format as cases.picture_key names them), one active per picture
CREATE TABLE hb_case_pictures (
  case_name  VARCHAR2(40) NOT NULL REFERENCES cases (case_code),
  pic_format VARCHAR2(3)  NOT NULL,
  version_id NUMBER(4)    NOT NULL,
  file_key   NUMBER(10)   NOT NULL REFERENCES hb_files_final (file_key),
  active     NUMBER(1)    NOT NULL,
  PRIMARY KEY (case_name, pic_format, version_id)
);
INSERT INTO hb_files_final (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (1, 'pictures/LEU-LAT-001.v1.png', 430, 'e6a1a95913faa67b626d3d5a4e2ffd7e', 430, 'e6a1a95913faa67b626d3d5a4e2ffd7e', TIMESTAMP '2019-03-04 10:12:00');
INSERT INTO hb_case_pictures (case_name, pic_format, version_id, file_key, active) VALUES ('LEU-LAT-001', 'PNG', 1, 1, 0);
INSERT INTO hb_files_final (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (2, 'pictures/LEU-LAT-001.png', 415, '20b46d1f7304c47dfdc8c0e4b3b9be94', 415, '20b46d1f7304c47dfdc8c0e4b3b9be94', TIMESTAMP '2021-06-01 09:30:00');
INSERT INTO hb_case_pictures (case_name, pic_format, version_id, file_key, active) VALUES ('LEU-LAT-001', 'PNG', 2, 2, 1);
INSERT INTO hb_files_final (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (3, 'pictures/LEU-LAT-005.png', 441, 'e7091b8716ea1a17a46a04a57c9de563', 441, 'e7091b8716ea1a17a46a04a57c9de563', TIMESTAMP '2021-06-02 09:30:00');
INSERT INTO hb_case_pictures (case_name, pic_format, version_id, file_key, active) VALUES ('LEU-LAT-005', 'PNG', 1, 3, 1);
INSERT INTO hb_files_final (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (4, 'pictures/HEU-MET-004.png', 610, 'e0a7780014f81379054efa914f1d9ecd', 610, 'e0a7780014f81379054efa914f1d9ecd', TIMESTAMP '2021-06-03 09:30:00');
INSERT INTO hb_case_pictures (case_name, pic_format, version_id, file_key, active) VALUES ('HEU-MET-004', 'PNG', 1, 4, 1);
INSERT INTO hb_files_final (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (5, 'pictures/PU-SOL-003.png', 398, '1f719f02ba826ce00e8f7b8b71046dd8', 398, '1f719f02ba826ce00e8f7b8b71046dd8', TIMESTAMP '2021-06-04 09:30:00');
INSERT INTO hb_case_pictures (case_name, pic_format, version_id, file_key, active) VALUES ('PU-SOL-003', 'PNG', 1, 5, 1);
INSERT INTO hb_files_final (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (6, 'pictures/U233-SOL-002.png', 418, '99a664f184d494949df8d64adaf78d51', 418, '99a664f184d494949df8d64adaf78d51', TIMESTAMP '2021-06-05 09:30:00');
INSERT INTO hb_case_pictures (case_name, pic_format, version_id, file_key, active) VALUES ('U233-SOL-002', 'PNG', 1, 6, 1);
INSERT INTO hb_files_final (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (7, 'pictures/MIX-LAT-001.png', 415, 'f828a742cc99836f902cf672c3badd41', 415, 'f828a742cc99836f902cf672c3badd41', TIMESTAMP '2021-06-06 09:30:00');
INSERT INTO hb_case_pictures (case_name, pic_format, version_id, file_key, active) VALUES ('MIX-LAT-001', 'PNG', 1, 7, 1);
INSERT INTO hb_files_final (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (8, 'pictures/MIX-LAT-005.png', 444, '7b11ff4146704d20d78b8531db11e8bc', 444, '7b11ff4146704d20d78b8531db11e8bc', TIMESTAMP '2021-06-07 09:30:00');
INSERT INTO hb_case_pictures (case_name, pic_format, version_id, file_key, active) VALUES ('MIX-LAT-005', 'PNG', 1, 8, 1);
INSERT INTO hb_files_final (file_key, file_path, file_size, file_md5, data_size, data_md5, upload_date) VALUES (9, 'pictures/IEU-MET-004.png', 608, '162229584d1edb00a1977293def22063', 608, '162229584d1edb00a1977293def22063', TIMESTAMP '2021-06-08 09:30:00');
INSERT INTO hb_case_pictures (case_name, pic_format, version_id, file_key, active) VALUES ('IEU-MET-004', 'PNG', 1, 9, 1);
